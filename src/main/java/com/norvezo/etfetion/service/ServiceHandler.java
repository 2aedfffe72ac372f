/*
 * Runs service requests on a looper thread. Message 20 is a self-rescheduling tick that relogs in,
 * logs out when idle, or sends a heartbeat. Every other code carries a Bundle with a callback id
 * "cb" and performs one account or contact operation through the FetionService's ChatClient
 * session. Most operations first call fetionService.login: a result of 421, 420 or 401 parks the
 * message with savePendingMessage, and a later login that returns 200 through case 3, 8 or 22
 * resends each parked message to fetionService.handler. On 200 the operation builds a ControlFrame
 * whose body is written with Codec, and when autoLogoutPeriod is -1 the session is logged out once
 * the work is done.
 */
package com.norvezo.etfetion.service;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.preference.PreferenceManager;

import com.norvezo.chat.ChatClient;
import com.norvezo.chat.LoginStatus;
import com.norvezo.chat.VerifyResponse;
import com.norvezo.chat.protocol.BuddyXmlParser;
import com.norvezo.client.codec.Codec;
import com.norvezo.client.codec.RequestBuilder;
import com.norvezo.client.status.HttpClient;
import com.norvezo.client.status.Result;
import com.norvezo.etfetion.MainApplication;
import com.norvezo.etfetion.model.Buddy;
import com.norvezo.etfetion.util.ImageFileUtils;
import com.norvezo.etfetion.util.StringUtils;
import com.norvezo.protocol.message.Attribute;
import com.norvezo.protocol.message.ControlFrame;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.Iterator;

/**
 * Holds only the service reference. Session, account, pendingMessages, handler, lastActivityTime
 * and autoLogoutPeriod all live on FetionService and are read or changed from here.
 */
final class ServiceHandler extends Handler {
	final FetionService fetionService;

	/**
	 * handleMessage runs on the thread of the given looper, so every request below is handled one
	 * at a time, in queue order.
	 */
	public ServiceHandler(FetionService service, Looper looper) {
		super(looper);
		fetionService = service;
	}

	@Override
	public final void handleMessage(Message msg) {
		// With no session, message 20 falls through to the Bundle path. There it ends at the
		// missing "cb" check or at the switch default, since the switch has no case 20.
		// removeMessages below drops any queued duplicate tick, so at most one tick stays pending.
		if (msg.what == 20 && fetionService.session != null) {
			// 清除前一个重试消息
			fetionService.handler.removeMessages(msg.what);

			// 如果没有在线
			if (!fetionService.isOnline()) {
				// 判断是否需要重登
				if (fetionService.shouldAutoRelogin()) {
					// When auto relogin is not wanted, no new tick is queued. Heartbeats then stop
					// until message 20 is sent again.
					if (fetionService.onlineToast)
						fetionService.showToast("尝试重新登录飞信...");
					fetionService.session.login();
					fetionService.handler.sendEmptyMessageDelayed(msg.what,
							fetionService.session.heartbeatInterval);
				}
				// Both offline branches end here; only the relogin branch queued another tick.
				System.gc();
				return;
			}

			// 如果设置了自动注销且长时间没有操作则自动注销
			if ((fetionService.autoLogoutPeriod != 0 && System
					.currentTimeMillis() - fetionService.lastActivityTime >= fetionService.autoLogoutPeriod * 60 * 1000)) {
				// 注销
				fetionService.session.logout();
			} else {
				// Reached only when the idle logout did not fire. autoLogoutPeriod is in minutes,
				// so 30 means 30*60*1000 = 1,800,000 ms since lastActivityTime. A value of 0
				// disables the idle check. The idle logout branch queues no further tick.
				ChatClient client = fetionService.session;
				// 未应答的心跳过多则注销
				if (client.heartbeatSeq - client.heartbeatAck > 1) {
					// With heartbeatSeq 5 and heartbeatAck 3 the gap is 2, so the session is
					// logged out instead of sending a third unanswered beat. The tick is still
					// rescheduled afterwards.
					client.logout();
				} else {
					// 发送一个心跳包
					ControlFrame frame = client.requestBuilder.buildRequest(9, 1L, 1);
					// The heartbeat uses the fixed request id 1L, so it does not advance
					// requestBuilder.requestId, which the other requests increment.
					frame.addAttribute(24, "51");
					ByteArrayOutputStream stream = new ByteArrayOutputStream();
					// The body is written as matching tag pairs: writeTagC0 calls in one order,
					// then writeTagE0 calls for the same tags in reverse, with the string between
					// them.
					Codec.writeTagC0(stream, 603072);
					Codec.writeTagC0(stream, 603074);
					Codec.writeTagString(stream, 603008, "127.0.0.1;i.shequ.10086.cn");
					Codec.writeTagE0(stream, 603074);
					Codec.writeTagE0(stream, 603072);
					frame.data = stream.toByteArray();
					// Post-increment: a counter of 7 sends "7" and leaves 8 for the next beat.
					String seq = String.valueOf(client.heartbeatSeq++);
					Attribute attribute = frame.getAttribute(19);
					// Attribute 19 is overwritten only if buildRequest added it.
					if (attribute != null) {
						attribute.value = seq;
					}
					// After 65534 is sent the counter becomes 65535 and is reset to 1, so sent
					// values stay within 1..65534.
					if (client.heartbeatSeq > 65534) {
						client.heartbeatSeq = 1;
					}
					client.connection.send(frame);
				}
				fetionService.handler.sendEmptyMessageDelayed(msg.what,
						fetionService.session.heartbeatInterval);
			}
			System.gc();
			return;
		}

		Bundle params = msg.getData();

		// 回调ID
		String cb = params.getString("cb");
		// Requests without a callback id are ignored. This includes case 17, even though case 17
		// reads its value from arg1.
		if (cb == null)
			return;

		// A failed network check drops the request rather than parking it. lastActivityTime is
		// then left unchanged.
		if (!fetionService.alerter.checkNetwork(fetionService.wifiOnly, true, false))
			return;

		// 最近访问时间
		fetionService.lastActivityTime = System.currentTimeMillis();

		switch (msg.what) {
		case 1: {
			String sid = params.getString("id");
			String pwd = params.getString("pass");
			String pic = params.getString("pic");
			String pid = params.getString("pid");
			String alg = params.getString("alg");

			// 帐号、密码未输入
			if (StringUtils.anyBlank(sid, pwd)) {
				fetionService.broadcastStatus(cb, new VerifyResponse(
						LoginStatus.SYSTEM_ERROR), false);
				return;
			}

			// 登录
			fetionService.loginWithAccount(cb, sid, pwd, pid, alg, pic);
			break;
		}
		case 2: {
			// 收件人、消息、是否短信
			String to = params.getString("uri");
			String text = params.getString("msg");
			boolean isSms = params.getBoolean("sms", false);
			boolean fb = params.getBoolean("r", false);
			long id = params.getLong("id");
			// 检查登录
			int verify = fetionService.login(cb, null, null, null,
					fetionService.autoLogoutPeriod >= 0);
			// The last login argument is true for every autoLogoutPeriod except negative ones such
			// as -1, which is the one-shot mode logged out below.
			if (verify == 200) {
				try {
					if (isSms) {
						ChatClient client = fetionService.session;
						RequestBuilder builder = client.requestBuilder;
						// requestId++ gives each request frame its own id and moves the shared
						// counter on for the next request.
						ControlFrame frame = builder.buildRequest(6, builder.requestId++, 1);
						frame.addAttribute(29, to);
						frame.addAttribute(24, "76");
						ByteArrayOutputStream stream = new ByteArrayOutputStream();
						Codec.writeString(stream, text);
						frame.data = stream.toByteArray();
						// verify now holds the send result, so a 421, 420 or 401 from the send
						// itself also goes to savePendingMessage below. If an exception is thrown, verify
						// becomes 0, as for a send that got no answer.
						verify = client.sendRequest(frame).code;
					} else {
						verify = fetionService.session.sendMessage(to, text);
					}
					// 如果是一次性登录
					if (fetionService.autoLogoutPeriod == -1)
						fetionService.session.logout();
					// 提示
					if (fb) {
						// Any 2xx code counts as sent, so a 202 also shows the success toast.
						fetionService.showToast(
								(verify >= 200 && verify < 300) ? "消息发送成功"
										: "未能发送消息,请重试");
					}
				} catch (Exception ex) {
					verify = 0;
					if (fetionService.autoLogoutPeriod == -1 && fetionService.session != null)
						fetionService.session.logout();
				}
			}
			// Every other code goes to onSmsSent with that code, success codes and failed
			// logins included.
			if (verify == 421 || verify == 420 || verify == 401) {
				// 超时或未登录，重新登录
				fetionService.savePendingMessage(msg);
			} else
				fetionService.onSmsSent(cb, id, verify);

			break;
		}
		// Case 22 only refreshes the verification, while cases 3 and 8 log in with the supplied
		// pid, alg and pic. All three share the pending-message replay below.
		case 3:
		case 8:
		case 22: {
			// 验证码
			String pid = params.getString("pid");
			String alg = params.getString("alg");
			String pic = params.getString("pic");
			String pwd = params.getString("pass");
			// 密码
			if (!StringUtils.anyBlank(pwd)) {
				// A non-blank "pass" replaces the stored hash and is saved before login runs, so
				// the login uses the new value.
				fetionService.account.setPasswordHash(pwd);
				fetionService.saveSession(fetionService.account, null);
			}
			int err = msg.what == 22 ? fetionService
					.refreshVerification(cb, alg) : fetionService.login(cb,
					pid, alg, pic, true);
			// 登录成功
			if (err == 200) {
				// 执行未处理的消息
				Iterator<Message> iterator = fetionService.pendingMessages
						.iterator();
				Message m;
				// Replayed messages are queued on the service handler and run after this call
				// returns. Each one checks its login again and may be parked again.
				while (iterator.hasNext()) {
					m = iterator.next();
					fetionService.handler.sendMessage(m);
				}
				// The loop only reads the list, so it is cleared here. Messages parked again
				// during the replay are added later, when the queued messages run.
				fetionService.pendingMessages.clear();
			} else {
				// Relogin codes are not broadcast; every other failure reaches
				// broadcastChatStatus.
				if (err != 421 && err != 420 && err != 401)
					fetionService.broadcastChatStatus(err);
			}
			break;
		}
		case 4: {
			// A missing "s" counts as going online.
			boolean online = params.getBoolean("s", true);
			fetionService.setOnline(cb, online);
			break;
		}
		case 6: {
			String nickname = params.getString("nick");
			String impresa = params.getString("impresa");
			// Missing fields or no account end the request without any callback.
			if (nickname == null || impresa == null
					|| fetionService.account == null)
				return;

			// 昵称未设置
			if (nickname.length() == 0)
				nickname = fetionService.account.getNickname();
			// An empty nickname takes the current one, so "" together with an unchanged impresa
			// returns here before any login or request.
			if (nickname.equals(fetionService.account.getNickname())
					&& impresa.equals(fetionService.account.getImpresa())) {
				return;
			}

			int err = fetionService.login(cb, null, null, null,
					fetionService.autoLogoutPeriod >= 0);

			if (err == 421 || err == 420 || err == 401)
				fetionService.savePendingMessage(msg);
			else if (err == 200) {
				try {
					ChatClient client = fetionService.session;
					RequestBuilder builder = client.requestBuilder;
					ControlFrame frame = builder.buildRequest(11, builder.requestId++, 1);
					frame.addAttribute(24, "53");
					ByteArrayOutputStream stream = new ByteArrayOutputStream();
					Codec.writeTagC0(stream, 734656);
					Codec.writeTagC0(stream, 734658);
					Codec.writeTagC0(stream, 734659);
					// The nickname tag is written only when it is non-blank.
					if (!BuddyXmlParser.isBlank(nickname)) {
						Codec.writeTagString(stream, 734593, nickname);
					}
					if (impresa != null) {
						Codec.writeTagString(stream, 734595, impresa);
					}
					Codec.writeTagString(stream, 734615, "0");
					Codec.writeTagE0(stream, 734659);
					Codec.writeTagE0(stream, 734658);
					Codec.writeTagE0(stream, 734656);
					frame.data = stream.toByteArray();
					// The local account is changed and saved only after the server accepts the
					// update. A rejected request leaves it as it was.
					if (client.sendRequest(frame).isSuccess()) {
						fetionService.account.setNickname(nickname);
						fetionService.account.setImpresa(impresa);
						fetionService.saveSession(fetionService.account, null);
						fetionService.showToast("已成功更新个人信息");
						fetionService.broadcastStatusCode(cb, msg.what);
					} else {
						fetionService.showToast("对不起，未能更新个人信息，请稍候再试");
					}
					if (fetionService.autoLogoutPeriod == -1)
						fetionService.session.logout();
				} catch (Exception ex) {
					fetionService.showToast("对不起，未能更新个人信息，请稍候再试");
				}
			}
			break;
		}
		// v is read before the version is reset to "0". The session is dropped so that login
		// makes a fresh login.
		case 9:
			// 重置版本号
			int v = fetionService.account.getContactsVersionNumber();
			fetionService.account.updateContactsVersion("0", true);
			if (fetionService.session != null) {
				fetionService.session.logout();
				fetionService.clearSession();
			}
			// 检查登录
			int sub = fetionService.login(cb, null, null, null, true);

			// Success is broadcast only if the login raised the contacts version above v. For
			// example, v = 12 and a version of 15 after login gives the toast; a version still at
			// 0 stays silent.
			if (sub == 421 || sub == 420 || sub == 401)
				fetionService.savePendingMessage(msg);
			else if (//
			(sub == 200 && fetionService.account.getContactsVersionNumber() > v)) {
				fetionService.showToast("请保持登录几十秒,等待好友更新...");
				fetionService.broadcastStatusCode(cb, msg.what);
			}
			break;
		case 10: {
			// 收件人、消息
			String[] uris = params.getStringArray("uris");
			String[] adds = params.getStringArray("adds");
			String[] names = params.getStringArray("names");
			String text = params.getString("msg");
			int[] status = null;
			boolean fb = params.getBoolean("save", false);

			// An empty recipient list ends the request with no callback.
			if (adds == null || adds.length == 0)
				break;

			if (uris.length != adds.length)
				break;

			// Entries stay 0 for any recipient not reached: all of them when login fails, or those
			// after the index where an exception stopped the loop.
			status = new int[uris.length];

			int verify = fetionService.login(cb, null, null, null,
					fetionService.autoLogoutPeriod >= 0);

			if (verify == 200) {
				try {
					// 循环发送
					for (int i = 0; i < uris.length; i++) {
						String uri = uris[i];
						// Each recipient is sent the same text in its own call, and its own result
						// code is kept at the same index.
						status[i] = fetionService.session.sendMessage(uri, text);
					}

					// 如果是一次性登录
					if (fetionService.autoLogoutPeriod == -1)
						fetionService.session.logout();
				} catch (Exception ex) {
				}
			}
			// Codes other than the relogin ones reach onGroupSmsSent together with the
			// per-recipient status array.
			if (verify == 421 || verify == 420 || verify == 401) {
				// 超时或未登录，重新登录
				fetionService.savePendingMessage(msg);
			} else // 发送结果
				fetionService.onGroupSmsSent(adds, names, status, text, fb);
			break;
		}
		case 11: {
			String sid = params.getString("id");
			String nickname = params.getString("mn");
			String impresa = params.getString("nn");
			String cordId = params.getString("cord");
			// A blank id or nickname ends the request with no callback.
			if (StringUtils.anyBlank(sid, nickname)) {
				return;
			}

			int verify = fetionService.login(cb, null, null, null,
					fetionService.autoLogoutPeriod >= 0);

			if (verify == 200) {
				try {
					ChatClient client = fetionService.session;
					RequestBuilder builder = client.requestBuilder;
					ControlFrame frame = builder.buildRequest(11, builder.requestId++, 1);
					frame.addAttribute(24, "65");
					ByteArrayOutputStream stream = new ByteArrayOutputStream();
					Codec.writeTagC0(stream, 737728);
					Codec.writeTagC0(stream, 737730);
					Codec.writeTagC0(stream, 737731);
					Codec.writeTagC0(stream, 737732);
					// 11位为手机号码，否则为飞信号
					Codec.writeTagString(stream, 737664,
							sid.length() == 11 ? "tel:" + sid : "sip:" + sid);
					if (!BuddyXmlParser.isBlank(impresa)) {
						Codec.writeTagString(stream, 737665, impresa);
					}
					// The group tag is always written, as an empty string when no "cord" is given.
					Codec.writeTagString(stream, 737666, cordId == null ? "" : cordId);
					Codec.writeTagString(stream, 737668, nickname);
					Codec.writeTagString(stream, 737669, "1");
					Codec.writeTagString(stream, 737670, "1");
					Codec.writeTagE0(stream, 737732);
					Codec.writeTagE0(stream, 737731);
					Codec.writeTagE0(stream, 737730);
					Codec.writeTagE0(stream, 737728);
					frame.data = stream.toByteArray();
					verify = client.sendRequest(frame).code;
					// 如果是一次性登录
					if (fetionService.autoLogoutPeriod == -1)
						fetionService.session.logout();

					// The server's code is broadcast as it is. An exception skips both the
					// broadcast and the one-shot logout.
					fetionService.broadcastAddBuddyStatus(verify);
				} catch (Exception ex) {
				}
			} else if (verify == 421 || verify == 420 || verify == 401) {
				// 超时或未登录，重新登录
				fetionService.savePendingMessage(msg);
			} else {
				// 发送结果
				fetionService.broadcastAddBuddyStatus(verify);
			}
			break;
		}
		case 12: {
			// uid comes from getLong and is 0 when the key is missing.
			long uid = params.getLong("uid");
			String nickname = params.getString("name");
			String cordId = params.getString("cordId");
			if (StringUtils.anyBlank(nickname)) {
				return;
			}

			int verify = fetionService.login(cb, null, null, null,
					fetionService.autoLogoutPeriod >= 0);

			if (verify == 200) {
				try {
					ChatClient client = fetionService.session;
					RequestBuilder builder = client.requestBuilder;
					ControlFrame frame = builder.buildRequest(11, builder.requestId++, 1);
					frame.addAttribute(24, "58");
					ByteArrayOutputStream stream = new ByteArrayOutputStream();
					Codec.writeTagC0(stream, 735936);
					Codec.writeTagC0(stream, 735938);
					Codec.writeTagC0(stream, 735939);
					Codec.writeTagString(stream, 735872, String.valueOf(uid));
					Codec.writeTagString(stream, 735873, nickname);
					if (cordId != null) {
						Codec.writeTagString(stream, 735877, cordId);
					}
					Codec.writeTagE0(stream, 735939);
					Codec.writeTagE0(stream, 735938);
					Codec.writeTagE0(stream, 735936);
					frame.data = stream.toByteArray();
					// On success the name is changed in the alerter's store, in the session
					// contacts and through the buddiesChanged flag, before the callback is
					// answered.
					if (client.sendRequest(frame).isSuccess()) {
						// 更新联系人姓名
						fetionService.alerter.updateBuddyName(uid, nickname, cordId);
						// The session's copy too, which later detail updates write back.
						Buddy buddy = (Buddy) client.contacts.get(Long.valueOf(uid));
						if (buddy != null) {
							buddy.setLocalName(nickname);
							buddy.setCordId(cordId);
						}
						MainApplication.getInstance().buddiesChanged = true;
						fetionService.broadcastStatusCode(cb, msg.what);
					} else {
						fetionService.showToast("对不起，未能更新好友资料，请稍候再试");
					}
					// 如果是一次性登录
					if (fetionService.autoLogoutPeriod == -1)
						fetionService.session.logout();

				} catch (Exception ex) {
				}
			} else if (verify == 421 || verify == 420 || verify == 401) {
				// 超时或未登录，重新登录
				fetionService.savePendingMessage(msg);
			}
			break;
		}
		case 16: {
			long uid = params.getLong("uid");
			// A missing or zero uid ends the request before login.
			if (uid == 0L)
				return;
			// 检查登录
			int err = fetionService.login(cb, null, null, null,
					fetionService.autoLogoutPeriod >= 0);

			if (err == 421 || err == 420 || err == 401) {
				// 超时或未登录，重新登录
				fetionService.savePendingMessage(msg);
				return;
			} else if (err == 200) {
				try {
					ChatClient client = fetionService.session;
					RequestBuilder builder = client.requestBuilder;
					ControlFrame frame = builder.buildRequest(11, builder.requestId++, 1);
					frame.addAttribute(24, "57");
					ByteArrayOutputStream stream = new ByteArrayOutputStream();
					Codec.writeTagC0(stream, 735680);
					Codec.writeTagC0(stream, 735682);
					Codec.writeTagString(stream, 735616, String.valueOf(uid));
					Codec.writeTagE0(stream, 735682);
					Codec.writeTagE0(stream, 735680);
					frame.data = stream.toByteArray();
					// Success gives no callback; only a failure toast is shown.
					if (!client.sendRequest(frame).isSuccess()) {
						fetionService.showToast("对不起，未能刷新好友资料，请稍候再试");
					}
					// 如果是一次性登录
					if (fetionService.autoLogoutPeriod == -1)
						fetionService.session.logout();

				} catch (Exception ex) {
				}
			}
			break;
		}
		case 19: {
			// 登录状态
			int loginType = params.getInt("p");

			// 退出
			if (loginType == -1) {
				if (fetionService.isOnline())
					fetionService.session.logout();
				return;
			}
			boolean done = false;
			int oldType = fetionService.loginType;
			if (loginType != oldType) {
				final SharedPreferences.Editor ed = PreferenceManager
						.getDefaultSharedPreferences(fetionService).edit();
				// The new type is written to preferences with commit before any login, so the
				// login below sees fetionService.loginType already updated.
				ed.putString("pref_login_type", String.valueOf(loginType));
				ed.commit();
				fetionService.loginType = loginType;
			}

			try {
				if (!fetionService.isOnline()) {
					int verify = fetionService.login(cb, null, null, null,
							true);
					if (verify == 421 || verify == 420 || verify == 401) {
						// 超时或未登录，重新登录
						fetionService.savePendingMessage(msg);
					} else {
						done = verify == 200;
					}
				} else if (loginType == oldType) {
					// Already online with the same type: nothing is sent and no state is
					// broadcast.
					break;
				} else {
					done = fetionService.session.setPresence(loginType);
				}
			} catch (Exception ex) {
				done = false;
			}

			// Broadcast and notification happen only after a successful login or presence change.
			if (done) {
				// 显示上线，更新通知栏
				fetionService.broadcastState();
				fetionService.updateNotification(fetionService.account);
			}
			break;
		}
		case 18: {
			String path = params.getString("f");
			if (path == null)
				return;

			int verify = fetionService.login(cb, null, null, null,
					fetionService.autoLogoutPeriod >= 0);
			if (verify == 421 || verify == 420 || verify == 401) {
				// 超时或未登录，重新登录
				fetionService.savePendingMessage(msg);
			} else if (verify == 200) {
				try {
					byte[] data = ImageFileUtils.readFileBytes(path);
					// An unreadable file or a missing account ends the request silently, without
					// the one-shot logout.
					if (data != null && fetionService.account != null) {
						ChatClient client = fetionService.session;
						Result result = HttpClient.upload(
								client.config.uploadPortraitUrl, data,
								"image/jpeg", client.credential);
						// Only a 200 response counts. Its body text is stored as the portrait
						// value and the uploaded bytes are cached under the user id.
						String src = result.code == 200 ? result.text
								: null;
						if (src != null) {
							// 缓存
							ImageFileUtils.saveCacheBytes(fetionService,
									fetionService.account.getUserId(), data);
							// 更新用户信息
							fetionService.account.setPortraitCrc(src);
							fetionService.saveSession(fetionService.account, null);
							// 更新头像
							fetionService.showToast("已成功更新头像");
							fetionService.broadcastStatusCode(cb, msg.what);
						} else {
							fetionService.showToast("对不起，未能更新头像，请稍候再试");
						}
						// 如果是一次性登录
						if (fetionService.autoLogoutPeriod == -1)
							fetionService.session.logout();

					}
				} catch (Exception ex) {
				}
			}
			break;
		}
		case 13: {
			String cordId = params.getString("cordId");
			String cordName = params.getString("cordName");
			// 没有分组ID时新建分组，否则修改分组名称
			boolean isNew = cordId == null;
			if (StringUtils.anyBlank(cordName))
				return;

			int verify = fetionService.login(cb, null, null, null,
					fetionService.autoLogoutPeriod >= 0);
			if (verify == 421 || verify == 420 || verify == 401) {
				// 超时或未登录，重新登录
				fetionService.savePendingMessage(msg);
			} else if (verify == 200) {
				// 新建或修改分组
				try {
					boolean ok = false;
					// 新建
					if (isNew) {
						// createGroup returns the new id, or null when it fails. The alerter is
						// told only about a non-null id.
						cordId = fetionService.session.createGroup(cordName);
						if (cordId != null) {
							ok = true;
							// 更新
							fetionService.alerter.addCord(cordId, cordName);
						}
					} else {
						ChatClient client = fetionService.session;
						RequestBuilder builder = client.requestBuilder;
						ControlFrame frame = builder.buildRequest(11, builder.requestId++, 1);
						frame.addAttribute(24, "62");
						ByteArrayOutputStream stream = new ByteArrayOutputStream();
						Codec.writeTagC0(stream, 736960);
						Codec.writeTagC0(stream, 736962);
						Codec.writeTagC0(stream, 736963);
						Codec.writeTagC0(stream, 736964);
						Codec.writeTagString(stream, 736896, cordId);
						Codec.writeTagString(stream, 736897, cordName);
						Codec.writeTagE0(stream, 736964);
						Codec.writeTagE0(stream, 736963);
						Codec.writeTagE0(stream, 736962);
						Codec.writeTagE0(stream, 736960);
						frame.data = stream.toByteArray();
						ok = client.sendRequest(frame).isSuccess();
						// 更新分组
						if (ok) {
							// The local group is renamed only after the server accepts the change.
							fetionService.alerter.renameCord(cordId, cordName);
						}
					}

					if (ok) {
						// 设置在线
						MainApplication.getInstance().buddiesChanged = true;
						fetionService.broadcastStatusCode(cb, msg.what);
					} else {
						fetionService.showToast("对不起，未能" + (isNew ? "新建" : "修改")
								+ "分组，请稍候再试");
					}
					// 如果是一次性登录
					if (fetionService.autoLogoutPeriod == -1)
						fetionService.session.logout();

				} catch (Exception ex) {
				}
			}
			break;
		}
		case 14: {
			String cordId = params.getString("cordId");
			if (StringUtils.anyBlank(cordId))
				return;
			boolean ok = false;

			int verify = fetionService.login(cb, null, null, null,
					fetionService.autoLogoutPeriod >= 0);
			if (verify == 421 || verify == 420 || verify == 401) {
				// 超时或未登录，重新登录
				fetionService.savePendingMessage(msg);
			} else if (verify == 200) {
				// 删除分组
				try {
					ChatClient client = fetionService.session;
					RequestBuilder builder = client.requestBuilder;
					ControlFrame frame = builder.buildRequest(11, builder.requestId++, 1);
					frame.addAttribute(24, "61");
					ByteArrayOutputStream stream = new ByteArrayOutputStream();
					Codec.writeTagC0(stream, 736704);
					Codec.writeTagC0(stream, 736706);
					Codec.writeTagC0(stream, 736707);
					Codec.writeTagC0(stream, 736708);
					Codec.writeTagString(stream, 736640, cordId);
					Codec.writeTagE0(stream, 736708);
					Codec.writeTagE0(stream, 736707);
					Codec.writeTagE0(stream, 736706);
					Codec.writeTagE0(stream, 736704);
					frame.data = stream.toByteArray();
					ok = client.sendRequest(frame).isSuccess();
					// The local group is deleted only after the server accepts the delete.
					if (ok) {
						// 更新本地分组
						fetionService.alerter.deleteCord(cordId);
						// 设置在线
						MainApplication.getInstance().buddiesChanged = true;
						fetionService.broadcastStatusCode(cb, msg.what);
					} else {
						fetionService.showToast("对不起，未能删除分组，请稍候再试");
					}
					// 如果是一次性登录
					if (fetionService.autoLogoutPeriod == -1)
						fetionService.session.logout();

				} catch (Exception ex) {
				}
			}
			break;
		}
		case 15: {
			long uid = params.getLong("uid", 0);
			boolean ok = false;

			int verify = fetionService.login(cb, null, null, null,
					fetionService.autoLogoutPeriod >= 0);
			if (verify == 421 || verify == 420 || verify == 401) {
				// 超时或未登录，重新登录
				fetionService.savePendingMessage(msg);
			} else if (verify == 200) {
				// 删除
				try {
					ChatClient client = fetionService.session;
					RequestBuilder builder = client.requestBuilder;
					ControlFrame frame = builder.buildRequest(11, builder.requestId++, 1);
					frame.addAttribute(24, "67");
					ByteArrayOutputStream stream = new ByteArrayOutputStream();
					Codec.writeTagC0(stream, 738240);
					Codec.writeTagC0(stream, 738242);
					Codec.writeTagC0(stream, 738243);
					Codec.writeTagC0(stream, 738244);
					Codec.writeTagString(stream, 738176, String.valueOf(uid));
					Codec.writeTagE0(stream, 738244);
					Codec.writeTagE0(stream, 738243);
					Codec.writeTagE0(stream, 738242);
					Codec.writeTagE0(stream, 738240);
					frame.data = stream.toByteArray();
					// Only an exact 200 counts here, while other cases accept any isSuccess
					// result.
					ok = client.sendRequest(frame).code == 200;
					if (ok) {
						// 从会话中移除好友
						client.contacts.remove(Long.valueOf(uid));
						client.listener.onBuddyRemoved(uid);
					}
					// 删除本地好友
					if (ok) {
						fetionService.alerter.deleteBuddy(uid);
						// 删除自定义头像
						File file = new File(fetionService.getFilesDir(),
								String.valueOf(uid));
						if (file.exists())
							file.delete();
						// 清除临时文件
						ImageFileUtils.deleteCacheFile(fetionService, uid);
						// 设置在线
						MainApplication.getInstance().buddiesChanged = true;
						fetionService.broadcastStatusCode(cb, msg.what);
					} else {
						fetionService.showToast("对不起，未能删除好友，请稍候再试");
					}
					// 如果是一次性登录
					if (fetionService.autoLogoutPeriod == -1)
						fetionService.session.logout();

				} catch (Exception ex) {
					fetionService.showToast("对不起，未能删除好友，请稍候再试");
				}

			}
			break;
		}
		case 17:

			// The presence comes from arg1, not the bundle, but a "cb" is still required. It
			// applies only to an online session whose presence differs, and never logs in.
			if (fetionService.session != null
					&& fetionService.session.status == LoginStatus.ONLINE
					&& fetionService.session.presence != msg.arg1) {
				try {
					// The notification is updated only when setPresence reports success.
					// Exceptions are swallowed without a toast.
					if (fetionService.session.setPresence(msg.arg1)) {
						fetionService.updateNotification(fetionService.account);
					}
				} catch (Exception ex) {
				}
			}
			break;
		case 24: {
			long uid = params.getLong("uid", 0L);
			// "allow" is sent as "1" or "0", and a null "cordId" as an empty string. The "name"
			// tag is written only when present.
			boolean needAck = params.getBoolean("allow");
			String desc = params.getString("name");
			String cordIndex = params.getString("cordId");
			int verify = fetionService.login(cb, null, null, null,
					fetionService.autoLogoutPeriod >= 0);
			if (verify == 421 || verify == 420 || verify == 401) {
				// 超时或未登录，重新登录
				fetionService.savePendingMessage(msg);
			} else if (verify == 200) {
				try {
					ChatClient client = fetionService.session;
					RequestBuilder builder = client.requestBuilder;
					ControlFrame frame = builder.buildRequest(11, builder.requestId++, 1);
					frame.addAttribute(24, "68");
					ByteArrayOutputStream stream = new ByteArrayOutputStream();
					Codec.writeTagC0(stream, 738496);
					Codec.writeTagC0(stream, 738498);
					Codec.writeTagC0(stream, 738499);
					Codec.writeTagC0(stream, 738500);
					Codec.writeTagString(stream, 738432, String.valueOf(uid));
					if (desc != null) {
						Codec.writeTagString(stream, 738434, desc);
					}
					Codec.writeTagString(stream, 738433, needAck ? "1" : "0");
					Codec.writeTagString(stream, 738435, cordIndex == null ? "" : cordIndex);
					Codec.writeTagString(stream, 738437, "1");
					Codec.writeTagString(stream, 738438, "1");
					Codec.writeTagE0(stream, 738500);
					Codec.writeTagE0(stream, 738499);
					Codec.writeTagE0(stream, 738498);
					Codec.writeTagE0(stream, 738496);
					frame.data = stream.toByteArray();
					// Success shows a toast only; no status code is broadcast to the callback.
					if (client.sendRequest(frame).isSuccess()) {
						fetionService.showToast("成功发送请求");
					} else {
						fetionService.showToast("对不起，未能删除好友，请稍候再试");
					}
					// 如果是一次性登录
					if (fetionService.autoLogoutPeriod == -1)
						fetionService.session.logout();

				} catch (Exception ex) {
				}
			}
			break;
		}

		// Unknown codes return here after lastActivityTime has already been refreshed, so they
		// still delay the idle logout.
		default:
			return;
		}
	}
}
