/*
 * Edits the signed-in user's profile through the account dialog opened from the main screen's
 * portrait, and checks each change on the test server's account record. account() clicks the
 * portrait and returns the newest alert dialog, so every step reopens the dialog before touching
 * its fields. The portrait step stands in for the gallery app by writing the picture file itself
 * and answering the chooser. The password step shows that the stored password changes only after
 * signing out.
 */
package com.norvezo.etfetion;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Environment;
import android.widget.EditText;

import com.norvezo.etfetion.model.User;
import com.norvezo.stub.ImServer;

import java.io.File;
import java.util.Arrays;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowCrypto.class)
public class ProfileTest {
    @Rule
    public final Host host = new Host().serving();

    private AlertDialog account(MainActivity main) {
        main.findViewById(R.id.main_activity_img_portrait).performClick();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void nicknameImpresaPortraitAndStoredPassword() throws Exception {
        ImServer.Account alice = host.server.account("13800000001");
        MainActivity main = host.signIn("13800000001", "alice123", "Bob");

        AlertDialog dialog = account(main);
        ((EditText) dialog.findViewById(R.id.dialog_account_txt_nickname)).setText("Alicia");
        dialog.findViewById(R.id.dialog_account_btn_nicksave).performClick();
        // The nickname save is confirmed by its toast; the server value is checked further down.
        host.awaitToast("已成功更新个人信息");
        dialog = account(main);
        ((EditText) dialog.findViewById(R.id.dialog_account_txt_impresa)).setText("New words");
        dialog.findViewById(R.id.dialog_account_btn_impresasave).performClick();
        // Waits on the server record rather than the screen. host.run() then comes before the
        // texts of the main screen are read.
        host.await(10000, () -> "New words".equals(alice.impresa));
        host.run();
        assertEquals("Alicia", alice.nickname);
        assertTrue(Host.texts(main).containsAll(Arrays.asList("Alicia", "New words")));

        // a picture from the gallery is shown in the dialog, then uploaded as the portrait
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        byte[] picture = {1, 2, 3};
        // The test writes the chosen picture into this folder as portrait.tmp, which is why
        // external storage is marked mounted first.
        File dir = new File(MainActivity.getSdCardDir(), ".etfetion");
        dialog = account(main);
        dialog.findViewById(R.id.dialog_account_btn_share).performClick();
        // Item 0 of the picture-source list starts a chooser intent, which is then fetched from
        // what main has started.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Intent gallery = Buddies.started(main, Intent.ACTION_CHOOSER);
        Files.write(new File(dir, "portrait.tmp").toPath(), picture);
        // The result intent is empty, so the picture can only come from the file written just
        // above.
        shadowOf(main).receiveResult(gallery, Activity.RESULT_OK, new Intent());
        // The dialog now in front takes the picture, and its share button uploads it.
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.dialog_account_btn_share).performClick();
        host.awaitToast("已成功更新头像");
        assertArrayEquals(picture, alice.portrait);
        // The uploaded portrait is also kept in private files, named by the user's numeric id.
        assertTrue(new File(main.getFilesDir(), String.valueOf(alice.userId)).exists());

        // the stored password changes only while signed out
        dialog = account(main);
        ((EditText) dialog.findViewById(R.id.dialog_account_txt_password)).setText("newpass");
        // While the user is online, the change is refused with a toast.
        dialog.findViewById(R.id.dialog_account_btn_changepass).performClick();
        host.awaitToast("您现在为登录状态，无需更新密码");
        // The right status button signs out here; the wait ends once the server sees the account
        // offline.
        main.findViewById(R.id.main_activity_btn_rightStatus).performClick();
        host.await(10000, () -> !alice.online());
        dialog = account(main);
        ((EditText) dialog.findViewById(R.id.dialog_account_txt_password)).setText("newpass");
        dialog.findViewById(R.id.dialog_account_btn_changepass).performClick();
        host.awaitToast("您的密码已更新");
        // Compares against a User built from the same number and password, so the check holds
        // whatever form User keeps the password in.
        assertEquals(new User("13800000001", "newpass").getPassword(),
                FetionUtils.loadAccount(main).getPassword());
    }
}
