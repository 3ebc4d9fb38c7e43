package com.pridalia.imobpay;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import com.pridalia.imobpay.activity.PridaliaAppData;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowEnvironment;

import stubserver.BackendServer;
import stubserver.State;

/** A signed-in user of the backend replacement, the screens it opens, and the camera's answer. */
public abstract class AppTest extends BackendTest {

	protected static final String PHONE = "13800138000";
	protected State.User user;

	@Before
	public void signIn() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		user = signIn(server);
	}

	/** The session a login leaves: the server's token for the user, held by the app. */
	public static State.User signIn(BackendServer server) {
		State.User user = server.state.users.get(PHONE);
		user.token = server.state.newToken();
		PridaliaAppData data = PridaliaAppData.getInstance(Robolectric.setupActivity(Activity.class));
		data.setLogin(true);
		data.setToken(user.token);
		data.setMobileNo(PHONE);
		data.setPhone(PHONE);
		data.setCustomerId(user.customerId);
		data.setRealName(user.realName);
		data.setAuthenFlag(user.authenFlag);
		return user;
	}

	/** Starts the screen that this one started last. */
	@SuppressWarnings("unchecked")
	protected <T extends Activity> T next(Activity from, Class<T> type) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertNotNull(type.getSimpleName() + " not started", intent);
		org.junit.Assert.assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** The camera: writes a photo where it was asked to and answers OK. */
	protected void takePhoto(Activity activity) throws Exception {
		Intent camera = shadowOf(activity).getNextStartedActivity();
		org.junit.Assert.assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		File file = new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		file.getParentFile().mkdirs();
		ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "jpg", file);
		shadowOf(activity).receiveResult(camera, Activity.RESULT_OK, null);
	}
}
