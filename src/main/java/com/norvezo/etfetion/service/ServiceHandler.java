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
import com.norvezo.chat.protocol.Attribute;
import com.norvezo.chat.protocol.ControlFrame;
import com.norvezo.chat.http.HttpClient2;
import com.norvezo.chat.http.Result;
import com.norvezo.chat.codec.Codec;
import com.norvezo.chat.codec.RequestBuilder;
import com.norvezo.etfetion.MainApplication;
import com.norvezo.etfetion.util.ImageFileUtils;
import com.norvezo.etfetion.util.StringUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.Iterator;

/**
 * Runs service requests on the given looper, keyed by msg.what. Every request except the heartbeat
 * (20) must carry a "cb" callback id in its data bundle.
 */
final class ServiceHandler extends Handler {
	final FetionService fetionService;

	public ServiceHandler(FetionService service, Looper looper) {
		super(looper);
		fetionService = service;
	}

	@Override
	public final void handleMessage(Message msg) {
		// Heartbeat timer. It needs no "cb" in the bundle and runs only while a session exists.
		if (msg.what == 20 && fetionService.session != null) {
			// 清除前一个重试消息
			fetionService.handler.removeMessages(msg.what);

			// 如果没有在线
			if (!fetionService.isOnline()) {
				// 判断是否需要重登
				if (fetionService.shouldAutoRelogin()) {
					if (fetionService.onlineToast)
						fetionService.showToast("尝试重新登录飞信...");
					// A relogin attempt keeps the timer running, so the next one comes one
					// heartbeatInterval later. When shouldAutoRelogin is false nothing is
					// rescheduled, and the loop stays stopped until message 20 is sent again.
					fetionService.session.login();
					fetionService.handler.sendEmptyMessageDelayed(msg.what,
							fetionService.session.heartbeatInterval);
				}
				System.gc();
				return;
			}

			// 如果设置了自动注销且长时间没有操作则自动注销
			if ((fetionService.autoLogoutPeriod != 0 && System
					.currentTimeMillis() - fetionService.lastActivityTime >= fetionService.autoLogoutPeriod * 60 * 1000)) {
				// 注销
				fetionService.session.logout();
			} else {
				// Reached only when auto-logout is off or not yet due. The period is in minutes,
				// e.g. 30 gives 1,800,000 ms. A negative period such as -1 makes the elapsed-time
				// test always true. The logout branch does not reschedule, so the heartbeat loop
				// stops there.
				ChatClient client = fetionService.session;
				// 未应答的心跳过多则注销
				if (client.heartbeatSeq - client.heartbeatAck > 1) {
					// More than one heartbeat is still unanswered, e.g. seq 7 with ack 5. The
					// reschedule below still runs, so the next tick takes the not-online path and
					// may log in again.
					client.logout();
				} else {
					// 发送一个心跳包
					ControlFrame frame = client.requestBuilder.create(9, 1L, 1);
					frame.addHeader(24, "51");
					ByteArrayOutputStream stream = new ByteArrayOutputStream();
					Codec.writeStart(stream, 603072);
					Codec.writeStart(stream, 603074);
					Codec.writeElement(stream, 603008, "127.0.0.1;i.shequ.10086.cn");
					Codec.writeEnd(stream, 603074);
					Codec.writeStart(stream, 603072);
					frame.body = stream.toByteArray();
					// Post-increment: the current value is sent and the field moves on. Header 19
					// gets it only if the builder created that header.
					String seq = String.valueOf(client.heartbeatSeq++);
					Attribute attribute = frame.getHeader(19);
					if (attribute != null) {
						attribute.value = seq;
					}
					// The sent sequence numbers stay within 1..65534. After the wrap, heartbeatSeq
					// falls below heartbeatAck, so the unanswered check above cannot fire until
					// the ack count wraps as well.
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
		// Requests without a callback id are dropped without any reply.
		if (cb == null)
			return;

		// Requests refused here return before lastActivityTime is touched, so they do not hold off
		// auto-logout. Accepted requests, even unknown ones, reset it.
		if (!fetionService.alerter.isReady(fetionService.wifiOnly, true, false))
			return;

		// 最近访问时间
		fetionService.lastActivityTime = System.currentTimeMillis();

		switch (msg.what) {
		case 1: {
			String sid = params.getString("id");
			String pwd = params.getString("pass");
			String pic = params.getString("pic");
			String code = params.getString("pid");
			String alpha = params.getString("alg");

			// 帐号、密码未输入
			if (StringUtils.anyBlank(sid, pwd)) {
				fetionService.broadcastStatusResult(cb, new VerifyResponse(
						LoginStatus.SYSTEM_ERROR));
				return;
			}

			// 登录
			fetionService.startLogin(cb, sid, pwd, code, alpha, pic);
			break;
		}
		case 2: {
			// 收件人、消息、是否短信
			String to = params.getString("uri");
			String cnt = params.getString("msg");
			boolean isSms = params.getBoolean("sms", false);
			boolean fb = params.getBoolean("r", false);
			long id = params.getLong("id");
			// 检查登录
			int verify = fetionService.checkLogin(cb, null, null, null,
					fetionService.autoLogoutPeriod >= 0);
			// Every path inside the try ends with a one-shot logout when autoLogoutPeriod is -1.
			if (verify == 200) {
				try {
					if (isSms) {
						ChatClient client = fetionService.session;
						RequestBuilder builder = client.requestBuilder;
						// Post-increment, so each request takes a new call id.
						ControlFrame frame = builder.create(6, builder.callId++, 1);
						frame.addHeader(29, to);
						frame.addHeader(24, "76");
						ByteArrayOutputStream stream = new ByteArrayOutputStream();
						Codec.writeText(stream, cnt);
						frame.body = stream.toByteArray();
						// verify now holds the send result, so a 421, 420 or 401 from the send
						// itself also goes to queueRetry below. If an exception is thrown, verify
						// stays at 200.
						verify = client.sendRequest(frame).code;
					} else {
						verify = fetionService.session.saveHistory(to, cnt);
					}
					// 如果是一次性登录
					if (fetionService.autoLogoutPeriod == -1)
						fetionService.session.logout();
					// 提示
					if (fb) {
						fetionService.showToast(
								(verify >= 200 && verify < 300) ? "消息发送成功"
										: "未能发送消息,请重试");
					}
				} catch (Exception ex) {
				}
			}
			// Every other code goes to notifyFailure with that code, success codes and failed
			// logins included.
			if (verify == 421 || verify == 420 || verify == 401) {
				// 超时或未登录，重新登录
				fetionService.queueRetry(msg);
			} else
				fetionService.notifyFailure(cb, id, verify);

			break;
		}
		case 3:
		case 8:
		case 22: {
			// 验证码
			String code = params.getString("pid");
			String alg = params.getString("alg");
			String img = params.getString("pic");
			String pwd = params.getString("pass");
			// 密码
			if (!StringUtils.anyBlank(pwd)) {
				fetionService.account.setPassword(pwd);
				fetionService.saveAccount(fetionService.account);
			}
			// 22 checks only the alg value. 3 and 8 pass the captcha fields and always use true.
			int err = msg.what == 22 ? fetionService
					.checkLoginAlg(cb, alg) : fetionService.checkLogin(cb,
					code, alg, img, true);
			// 登录成功
			if (err == 200) {
				// 执行未处理的消息
				Iterator<Message> iterator = fetionService.pendingMessages
						.iterator();
				Message m;
				while (iterator.hasNext()) {
					m = iterator.next();
					fetionService.handler.sendMessage(m);
				}
			} else {
				// Timeout and not-logged-in codes are not shown as login errors.
				if (err != 421 && err != 420 && err != 401)
					fetionService.handleLoginError(err);
			}
			break;
		}
		case 4: {
			boolean online = params.getBoolean("s", true);
			fetionService.setOnlineStatus(cb, online);
			break;
		}
		case 6: {
			String nickname = params.getString("nick");
			String impresa = params.getString("impresa");
			if (nickname == null || impresa == null
					|| fetionService.account == null)
				return;

			// 昵称未设置
			if (nickname.length() == 0)
				nickname = fetionService.account.getNickname();
			// With nothing changed, it returns before any login or network traffic and sends no
			// callback.
			if (nickname.equals(fetionService.account.getNickname())
					&& impresa.equals(fetionService.account.getImpresa())) {
				return;
			}

			int err = fetionService.checkLogin(cb, null, null, null,
					fetionService.autoLogoutPeriod >= 0);

			if (err == 421 || err == 420 || err == 401)
				fetionService.queueRetry(msg);
			else if (err == 200) {
				try {
					ChatClient client = fetionService.session;
					RequestBuilder builder = client.requestBuilder;
					ControlFrame frame = builder.create(11, builder.callId++, 1);
					frame.addHeader(24, "53");
					ByteArrayOutputStream stream = new ByteArrayOutputStream();
					Codec.writeStart(stream, 734656);
					Codec.writeStart(stream, 734658);
					Codec.writeStart(stream, 734659);
					if (!BuddyXmlParser.isEmpty(nickname)) {
						Codec.writeElement(stream, 734593, nickname);
					}
					// impresa cannot be null here because of the check above, so this element is
					// always written.
					if (impresa != null) {
						Codec.writeElement(stream, 734595, impresa);
					}
					Codec.writeElement(stream, 734615, "0");
					Codec.writeEnd(stream, 734659);
					Codec.writeEnd(stream, 734658);
					Codec.writeEnd(stream, 734656);
					frame.body = stream.toByteArray();
					// The local account is changed only after the server accepts the update.
					if (client.sendRequest(frame).isSuccess()) {
						fetionService.account.setNickname(nickname);
						fetionService.account.setImpresa(impresa);
						fetionService.saveAccount(fetionService.account);
						fetionService.showToast("已成功更新个人信息");
						fetionService.notifySuccess(cb, msg.what);
					} else {
						fetionService.showToast("对不起，未能更新个人信息，请稍候再试");
					}
					if (fetionService.autoLogoutPeriod == -1)
						fetionService.session.logout();
				} catch (Exception ex) {
				}
			}
			break;
		}
		// v is read before the version is reset to "0". The session is dropped so that checkLogin
		// makes a fresh login.
		case 9:
			// 重置版本号
			int v = fetionService.account.getContactVersion();
			fetionService.account.setContactVersion("0", true);
			if (fetionService.session != null) {
				fetionService.session.logout();
				fetionService.clearSession();
			}
			// 检查登录
			int sub = fetionService.checkLogin(cb, null, null, null, true);

			if (sub == 421 || sub == 420 || sub == 401)
				fetionService.queueRetry(msg);
			else if (//
			(sub == 200 && fetionService.account.getContactVersion() > v)) {
				fetionService.showToast("请保持登录几十秒,等待好友更新...");
				fetionService.notifySuccess(cb, msg.what);
			}
			break;
		case 10: {
			// 收件人、消息
			String[] arr = params.getStringArray("uris");
			String[] adds = params.getStringArray("adds");
			String[] sids = params.getStringArray("names");
			String text = params.getString("msg");
			int[] status = null;
			boolean fb = params.getBoolean("save", false);

			if (adds == null || adds.length == 0)
				break;

			// uris and adds are parallel arrays and must have equal length. Otherwise nothing is
			// sent or reported.
			if (arr.length != adds.length)
				break;

			// Entries not reached, because the login failed or a send threw, keep status 0.
			status = new int[arr.length];

			int verify = fetionService.checkLogin(cb, null, null, null,
					fetionService.autoLogoutPeriod >= 0);

			if (verify == 200) {
				try {
					// 循环发送
					for (int i = 0; i < arr.length; i++) {
						String uri = arr[i];
						status[i] = fetionService.session.saveHistory(uri, text);
					}

					// 如果是一次性登录
					if (fetionService.autoLogoutPeriod == -1)
						fetionService.session.logout();
				} catch (Exception ex) {
				}
			}
			if (verify == 421 || verify == 420 || verify == 401) {
				// 超时或未登录，重新登录
				fetionService.queueRetry(msg);
			} else // 发送结果
				fetionService.notifyBatchResult(adds, sids, status, text, fb);
			break;
		}
		case 11: {
			String sid = params.getString("id");
			String nickname = params.getString("mn");
			String impresa = params.getString("nn");
			String vm = params.getString("cord");
			if (StringUtils.anyBlank(sid, nickname)) {
				return;
			}

			int verify = fetionService.checkLogin(cb, null, null, null,
					fetionService.autoLogoutPeriod >= 0);

			if (verify == 200) {
				try {
					ChatClient client = fetionService.session;
					RequestBuilder builder = client.requestBuilder;
					ControlFrame frame = builder.create(11, builder.callId++, 1);
					frame.addHeader(24, "65");
					ByteArrayOutputStream stream = new ByteArrayOutputStream();
					Codec.writeStart(stream, 737728);
					Codec.writeStart(stream, 737730);
					Codec.writeStart(stream, 737731);
					Codec.writeStart(stream, 737732);
					// 11位为手机号码，否则为飞信号
					Codec.writeElement(stream, 737664,
							sid.length() == 11 ? "tel:" + sid : "sip:" + sid);
					if (!BuddyXmlParser.isEmpty(impresa)) {
						Codec.writeElement(stream, 737665, impresa);
					}
					Codec.writeElement(stream, 737666, vm == null ? "" : vm);
					Codec.writeElement(stream, 737668, nickname);
					Codec.writeElement(stream, 737669, "1");
					Codec.writeElement(stream, 737670, "1");
					Codec.writeEnd(stream, 737732);
					Codec.writeEnd(stream, 737731);
					Codec.writeEnd(stream, 737730);
					Codec.writeEnd(stream, 737728);
					frame.body = stream.toByteArray();
					verify = client.sendRequest(frame).code;
					// 如果是一次性登录
					if (fetionService.autoLogoutPeriod == -1)
						fetionService.session.logout();

					// Also reached for the send result when the server rejects the request.
					fetionService.handleUpdateResult(verify);
				} catch (Exception ex) {
				}
			} else if (verify == 421 || verify == 420 || verify == 401) {
				// 超时或未登录，重新登录
				fetionService.queueRetry(msg);
			} else {
				// 发送结果
				fetionService.handleUpdateResult(verify);
			}
			break;
		}
		case 12: {
			long uid = params.getLong("uid");
			String nickname = params.getString("name");
			String arr = params.getString("cordId");
			if (StringUtils.anyBlank(nickname)) {
				return;
			}

			int verify = fetionService.checkLogin(cb, null, null, null,
					fetionService.autoLogoutPeriod >= 0);

			if (verify == 200) {
				try {
					ChatClient client = fetionService.session;
					RequestBuilder builder = client.requestBuilder;
					ControlFrame frame = builder.create(11, builder.callId++, 1);
					frame.addHeader(24, "58");
					ByteArrayOutputStream stream = new ByteArrayOutputStream();
					Codec.writeStart(stream, 735936);
					Codec.writeStart(stream, 735938);
					Codec.writeStart(stream, 735939);
					Codec.writeElement(stream, 735872, String.valueOf(uid));
					Codec.writeElement(stream, 735873, nickname);
					if (arr != null) {
						Codec.writeElement(stream, 735877, arr);
					}
					Codec.writeEnd(stream, 735939);
					Codec.writeEnd(stream, 735938);
					Codec.writeEnd(stream, 735936);
					frame.body = stream.toByteArray();
					if (client.sendRequest(frame).isSuccess()) {
						// 更新联系人姓名
						fetionService.alerter.updateBuddy(uid, nickname, arr);
						MainApplication.getInstance().online = true;
						fetionService.notifySuccess(cb, msg.what);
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
				fetionService.queueRetry(msg);
			}
			break;
		}
		case 16: {
			long uid = params.getLong("uid");
			// getLong returns 0 for a missing key, so 0 is treated as no uid.
			if (uid == 0L)
				return;
			// 检查登录
			int err = fetionService.checkLogin(cb, null, null, null,
					fetionService.autoLogoutPeriod >= 0);

			if (err == 421 || err == 420 || err == 401) {
				// 超时或未登录，重新登录
				fetionService.queueRetry(msg);
				return;
			} else if (err == 200) {
				try {
					ChatClient client = fetionService.session;
					RequestBuilder builder = client.requestBuilder;
					ControlFrame frame = builder.create(11, builder.callId++, 1);
					frame.addHeader(24, "57");
					ByteArrayOutputStream stream = new ByteArrayOutputStream();
					Codec.writeStart(stream, 735680);
					Codec.writeStart(stream, 735682);
					Codec.writeElement(stream, 735616, String.valueOf(uid));
					Codec.writeEnd(stream, 735682);
					Codec.writeEnd(stream, 735680);
					frame.body = stream.toByteArray();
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
				// -1 means exit: log out if online and leave the saved login type unchanged.
				if (fetionService.isOnline())
					fetionService.session.logout();
				return;
			}
			boolean sdone = false;
			int oldType = fetionService.loginType;
			if (loginType != oldType) {
				final SharedPreferences.Editor ed = PreferenceManager
						.getDefaultSharedPreferences(fetionService).edit();
				// Stored as a string in the default preferences. commit writes it before this
				// method continues.
				ed.putString("pref_login_type", String.valueOf(loginType));
				ed.commit();
				fetionService.loginType = loginType;
			}

			try {
				if (!fetionService.isOnline()) {
					int verify = fetionService.checkLogin(cb, null, null, null,
							true);
					if (verify == 421 || verify == 420 || verify == 401) {
						// 超时或未登录，重新登录
						fetionService.queueRetry(msg);
					} else {
						sdone = verify == 200;
					}
				} else if (loginType == oldType) {
					// Already online with the same type: nothing to do and nothing is broadcast.
					break;
				} else {
					// Online with a new type: it is applied to the live session without logging in
					// again.
					sdone = fetionService.session.setUserId(loginType);
				}
			} catch (Exception ex) {
				sdone = false;
			}

			if (sdone) {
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

			int verify = fetionService.checkLogin(cb, null, null, null,
					fetionService.autoLogoutPeriod >= 0);
			if (verify == 421 || verify == 420 || verify == 401) {
				// 超时或未登录，重新登录
				fetionService.queueRetry(msg);
			} else if (verify == 200) {
				try {
					byte[] data = ImageFileUtils.readFileBytes(path);
					// If no bytes could be read, nothing is uploaded and no toast or one-shot
					// logout follows.
					if (data != null && fetionService.account != null) {
						ChatClient client = fetionService.session;
						Result result = HttpClient2.upload(
								client.config.portraitServer, data,
								"image/jpeg", client.credential);
						// Only HTTP 200 counts. The response body is taken as the new portrait
						// reference.
						String src = result.code == 200 ? result.content
								: null;
						if (src != null) {
							// 缓存
							ImageFileUtils.saveCacheBytes(fetionService,
									fetionService.account.getUserId(), data);
							// 更新用户信息
							fetionService.account.setPortrait(src);
							fetionService.saveAccount(fetionService.account);
							// 更新头像
							fetionService.showToast("已成功更新头像");
							fetionService.notifySuccess(cb, msg.what);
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
			String arr = params.getString("cordId");
			String sname = params.getString("cordName");
			// 没有分组ID时新建分组，否则修改分组名称
			boolean isNew = arr == null;
			if (StringUtils.anyBlank(sname))
				return;

			int verify = fetionService.checkLogin(cb, null, null, null,
					fetionService.autoLogoutPeriod >= 0);
			if (verify == 421 || verify == 420 || verify == 401) {
				// 超时或未登录，重新登录
				fetionService.queueRetry(msg);
			} else if (verify == 200) {
				// 新建或修改分组
				try {
					boolean ok = false;
					// 新建
					if (isNew) {
						// Returns the new group id, or null if creation failed.
						arr = fetionService.session.queryInfo(sname);
						if (arr != null) {
							ok = true;
							// 更新
							fetionService.alerter.renameGroup(arr, sname);
						}
					} else {
						ChatClient client = fetionService.session;
						RequestBuilder builder = client.requestBuilder;
						ControlFrame frame = builder.create(11, builder.callId++, 1);
						frame.addHeader(24, "62");
						ByteArrayOutputStream stream = new ByteArrayOutputStream();
						Codec.writeStart(stream, 736960);
						Codec.writeStart(stream, 736962);
						Codec.writeStart(stream, 736963);
						Codec.writeStart(stream, 736964);
						Codec.writeElement(stream, 736896, arr);
						Codec.writeElement(stream, 736897, sname);
						Codec.writeEnd(stream, 736964);
						Codec.writeEnd(stream, 736963);
						Codec.writeEnd(stream, 736962);
						Codec.writeEnd(stream, 736960);
						frame.body = stream.toByteArray();
						ok = client.sendRequest(frame).isSuccess();
						// 更新分组
						if (ok) {
							fetionService.alerter.updateGroup(arr, sname);
						}
					}

					if (ok) {
						// 设置在线
						MainApplication.getInstance().online = true;
						fetionService.notifySuccess(cb, msg.what);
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
			String arr = params.getString("cordId");
			if (StringUtils.anyBlank(arr))
				return;
			boolean ok = false;

			int verify = fetionService.checkLogin(cb, null, null, null,
					fetionService.autoLogoutPeriod >= 0);
			if (verify == 421 || verify == 420 || verify == 401) {
				// 超时或未登录，重新登录
				fetionService.queueRetry(msg);
			} else if (verify == 200) {
				// 删除分组
				try {
					ChatClient client = fetionService.session;
					RequestBuilder builder = client.requestBuilder;
					ControlFrame frame = builder.create(11, builder.callId++, 1);
					frame.addHeader(24, "61");
					ByteArrayOutputStream stream = new ByteArrayOutputStream();
					Codec.writeStart(stream, 736704);
					Codec.writeStart(stream, 736706);
					Codec.writeStart(stream, 736707);
					Codec.writeStart(stream, 736708);
					Codec.writeElement(stream, 736640, arr);
					Codec.writeEnd(stream, 736708);
					Codec.writeEnd(stream, 736707);
					Codec.writeEnd(stream, 736706);
					Codec.writeEnd(stream, 736704);
					frame.body = stream.toByteArray();
					ok = client.sendRequest(frame).isSuccess();
					if (ok) {
						// 更新本地分组
						fetionService.alerter.removeGroup(arr);
						// 设置在线
						MainApplication.getInstance().online = true;
						fetionService.notifySuccess(cb, msg.what);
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

			int verify = fetionService.checkLogin(cb, null, null, null,
					fetionService.autoLogoutPeriod >= 0);
			if (verify == 421 || verify == 420 || verify == 401) {
				// 超时或未登录，重新登录
				fetionService.queueRetry(msg);
			} else if (verify == 200) {
				// 删除
				try {
					ChatClient client = fetionService.session;
					RequestBuilder builder = client.requestBuilder;
					ControlFrame frame = builder.create(11, builder.callId++, 1);
					frame.addHeader(24, "67");
					ByteArrayOutputStream stream = new ByteArrayOutputStream();
					Codec.writeStart(stream, 738240);
					Codec.writeStart(stream, 738242);
					Codec.writeStart(stream, 738243);
					Codec.writeStart(stream, 738244);
					Codec.writeElement(stream, 738176, String.valueOf(uid));
					Codec.writeEnd(stream, 738244);
					Codec.writeEnd(stream, 738243);
					Codec.writeEnd(stream, 738242);
					Codec.writeEnd(stream, 738240);
					frame.body = stream.toByteArray();
					// Only an exact 200 counts as deleted here, unlike isSuccess elsewhere.
					ok = client.sendRequest(frame).code == 200;
					if (ok) {
						// 从会话中移除好友
						client.contacts.remove(Long.valueOf(uid));
						client.listener.onUserIdChanged(uid);
					}
					// 删除本地好友
					if (ok) {
						fetionService.alerter.removeBuddy(uid);
						// 删除自定义头像
						File file = new File(fetionService.getFilesDir(),
								String.valueOf(uid));
						if (file.exists())
							file.delete();
						// 清除临时文件
						ImageFileUtils.deleteCacheFile(fetionService, uid);
						// 设置在线
						MainApplication.getInstance().online = true;
						fetionService.notifySuccess(cb, msg.what);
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
		case 17:

			// The user id comes from arg1, not the bundle, but a "cb" is still required. It
			// applies only to an online session whose id differs, and never logs in.
			if (fetionService.session != null
					&& fetionService.session.status == LoginStatus.ONLINE
					&& fetionService.session.userId != msg.arg1) {
				try {
					if (fetionService.session.setUserId(msg.arg1)) {
						fetionService.updateNotification(fetionService.account);
					}
				} catch (Exception ex) {
				}
			}
			break;
		case 24: {
			long uid = params.getLong("uid", 0L);
			boolean needAck = params.getBoolean("allow");
			String desc = params.getString("name");
			String cordIndex = params.getString("cordId");
			int verify = fetionService.checkLogin(cb, null, null, null,
					fetionService.autoLogoutPeriod >= 0);
			if (verify == 421 || verify == 420 || verify == 401) {
				// 超时或未登录，重新登录
				fetionService.queueRetry(msg);
			} else if (verify == 200) {
				try {
					ChatClient client = fetionService.session;
					RequestBuilder builder = client.requestBuilder;
					ControlFrame frame = builder.create(11, builder.callId++, 1);
					frame.addHeader(24, "68");
					ByteArrayOutputStream stream = new ByteArrayOutputStream();
					Codec.writeStart(stream, 738496);
					Codec.writeStart(stream, 738498);
					Codec.writeStart(stream, 738499);
					Codec.writeStart(stream, 738500);
					Codec.writeElement(stream, 738432, String.valueOf(uid));
					if (desc != null) {
						Codec.writeElement(stream, 738434, desc);
					}
					Codec.writeElement(stream, 738433, needAck ? "1" : "0");
					// A missing group id is sent as an empty element rather than left out.
					Codec.writeElement(stream, 738435, cordIndex == null ? "" : cordIndex);
					Codec.writeElement(stream, 738437, "1");
					Codec.writeElement(stream, 738438, "1");
					Codec.writeEnd(stream, 738500);
					Codec.writeEnd(stream, 738499);
					Codec.writeEnd(stream, 738498);
					Codec.writeEnd(stream, 738496);
					frame.body = stream.toByteArray();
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

		default:
			// Unknown codes end here, after lastActivityTime has already been updated.
			return;
		}
	}
}
