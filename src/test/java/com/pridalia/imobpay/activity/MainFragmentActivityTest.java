/*
 * Exercises the home activity against the backend replacement from BackendTest: tabs, login
 * gating, logout, notices, back-key exit, the reader stack's event-bus registration and picture
 * picking for the avatar. Signed-in tests put a server-issued token into the app through
 * AppTest.signIn, then poll with await until a response has filled a text view. The next started
 * activity is checked through the shadow, whose getNextStartedActivity consumes each intent.
 * Camera and gallery answers are played back with receiveResult.
 */
package com.pridalia.imobpay.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.widget.ImageView;
import android.widget.ListView;
import android.view.View;
import android.widget.TextView;

import com.android.ryx.ruishua.R;
import com.dorvovan.libble.BleConnectMain;
import com.dorvovan.oaf.mpos.jni.MPOSJni;
import com.pridalia.imobpay.AppTest;
import com.pridalia.imobpay.BackendTest;
import com.pridalia.imobpay.bean.MsgInfo;
import com.pridalia.imobpay.convenience.ImPayActivity;
import com.pridalia.imobpay.tools.PreferenceUtil;
import com.pridalia.imobpay.usercenter.Information;
import com.pridalia.imobpay.usercenter.Login;
import com.pridalia.imobpay.usercenter.WithdrawListActivity;

import java.io.FileOutputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;

import oaf.datahub.DatahubInit;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import de.greenrobot.event.EventBus;
import stubserver.State;

public class MainFragmentActivityTest extends BackendTest {

	/**
	 * Must equal the number AppTest.signIn logs in with, because the notice file name and the
	 * unread-count key are built from it.
	 */
	static final String PHONE = "13800138000";

	/**
	 * Returns the server state's own user entry, so fields set on it, such as balance, are what
	 * the backend later answers with.
	 */
	State.User signIn() {
		return AppTest.signIn(server);
	}

	/**
	 * A missing view reads as empty text, so await conditions built on this stay false instead of
	 * throwing.
	 */
	String text(MainFragmentActivity a, int id) {
		TextView v = (TextView) a.findViewById(id); // 分页 切换 之后 视图 才 出现
		return v == null ? "" : v.getText().toString();
	}

	/** Waits for the home tab's requests, one after another, to reach the credit-card list. */
	void awaitHome(MainFragmentActivity a) {
		// The credit-card text is the signal that the home tab's requests are done, so a test that
		// waits twice must clear it in between, as the notice test does.
		await(() -> text(a, R.id.tv_creditcards).length() > 0);
	}

	@Test
	public void launcherShowsTheBalanceTheBackendHolds() {
		signIn().balance = 123456;
		MainFragmentActivity a = Robolectric.buildActivity(MainFragmentActivity.class).setup().get();
		awaitHome(a);
		// Balance 123456 is in hundredths: 123456 / 100 = 1234.56, shown with a yuan sign and a
		// thousands comma.
		assertEquals("￥1,234.56", text(a, R.id.tv_balance));
		assertEquals("中国工商银行 尾号4455", text(a, R.id.tv_debitcards));
		// entries[i] pairs with types[i]; both arrays must keep the same length and order.
		int[] entries = { R.id.tv_receive, R.id.tv_immuch, R.id.tv_imsuper, R.id.tv_imfree };
		String[] types = { "shanfu", "immuch", "imsuper", "free" };
		for (int i = 0; i < entries.length; i++) { // 每个 收款 入口 以 自己 的 类型 打开 收款 页
			a.findViewById(entries[i]).performClick();
			// getNextStartedActivity removes the intent, so each pass sees only the screen its own
			// click started.
			Intent started = shadowOf(a).getNextStartedActivity();
			assertEquals(ImPayActivity.class.getName(), started.getComponent().getClassName());
			assertEquals(types[i], started.getStringExtra("ImPayType"));
		}
	}

	@Test
	public void tabsNeedingLoginOpenLogin() {
		MainFragmentActivity a = Robolectric.buildActivity(MainFragmentActivity.class).setup().get();
		// No one is signed in, so this tab opens Login instead of its content.
		a.findViewById(R.id.menu_layout_3).performClick();
		assertEquals(Login.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		assertEquals(View.VISIBLE, a.findViewById(R.id.rel_msg).getVisibility());
	}

	@Test
	public void safeLogoutReturnsHome() {
		signIn();
		MainFragmentActivity a = Robolectric.buildActivity(MainFragmentActivity.class).setup().get();
		awaitHome(a);
		a.findViewById(R.id.menu_layout_3).performClick();
		// Text in tv_point marks that this tab's request has answered and the quit button is
		// ready.
		await(() -> text(a, R.id.tv_point).length() > 0);
		a.findViewById(R.id.iv_quit).performClick();
		// Confirms the logout in the dialog that the quit button opened.
		ShadowDialog.getLatestDialog().findViewById(R.id.bt_dialog_ok).performClick();
		assertFalse(PridaliaAppData.getInstance(a).isLogin());
		assertEquals(View.GONE, a.findViewById(R.id.iv_quit).getVisibility());
		assertEquals(a.getString(R.string.app_name), text(a, R.id.tv_title));
	}

	@Test
	public void unreadNoticesShowTheBadgeAndTheMessageOnce() throws Exception {
		signIn();
		ArrayList<MsgInfo> notices = new ArrayList<MsgInfo>();
		for (String title : new String[] { "欢迎使用", "系统维护通知" }) {
			MsgInfo m = new MsgInfo();
			m.setTitle(title);
			notices.add(m);
		}
		PridaliaApplication app = PridaliaApplication.getInstance();
		// Writes the two notices where the home screen reads them, under a name ending in the
		// phone number; mode 0 is Context.MODE_PRIVATE.
		ObjectOutputStream out = new ObjectOutputStream(app.openFileOutput("notice_" + PHONE + ".obj", 0));
		out.writeObject(notices);
		out.close();
		// Marks both notices unread, which the badge below shows as 2.
		PreferenceUtil.getInstance(app).saveInt("unreadNoticeNumber_" + PHONE, 2);

		ActivityController<MainFragmentActivity> c = Robolectric.buildActivity(MainFragmentActivity.class).setup();
		MainFragmentActivity a = c.get();
		awaitHome(a);
		assertEquals("2", text(a, R.id.tv_notenum));
		Intent shown = shadowOf(a).getNextStartedActivity();
		assertEquals(Scene_ShowMsg.class.getName(), shown.getComponent().getClassName());
		Scene_ShowMsg msg = Robolectric.buildActivity(Scene_ShowMsg.class, shown).setup().get();
		// The popup shows the last notice in the stored list.
		assertEquals("系统维护通知", ((TextView) msg.findViewById(R.id.tv_msgtitle)).getText().toString());
		((TextView) a.findViewById(R.id.tv_creditcards)).setText("");
		// Clearing the credit-card text just before this makes the awaitHome after the resume wait
		// for fresh answers.
		c.pause().resume(); // 读过 之后 回到 主页：角标 消失，不再 弹出
		awaitHome(a);
		assertEquals(View.GONE, a.findViewById(R.id.tv_notenum).getVisibility());
		assertNull(shadowOf(a).getNextStartedActivity());
		a.findViewById(R.id.rel_msg).performClick(); // 消息 中心：最新 的 在前
		Information info = Robolectric.buildActivity(Information.class, shadowOf(a).getNextStartedActivity()).setup().get();
		assertEquals("系统维护通知", ((MsgInfo) ((ListView) info.findViewById(R.id.lv_msg)).getAdapter().getItem(0)).getTitle());
	}

	@Test
	public void backTwiceExits() {
		MainFragmentActivity a = Robolectric.buildActivity(MainFragmentActivity.class).setup().get();
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		a.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		// Both presses are sent with no looper run between them; the first only shows the toast,
		// the second finishes the activity.
		assertEquals(a.getString(R.string.press_again), ShadowToast.getTextOfLatestToast());
		assertFalse(a.isFinishing());
		a.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertTrue(a.isFinishing());
	}

	@Test
	public void destroyingHomeReleasesTheReaderStackUntilAReaderIsSetUpAgain() {
		EventBus bus = EventBus.getDefault();
		// init registers the stack on the default bus; destroying the home activity must
		// unregister all three objects.
		BleConnectMain.init();
		Robolectric.buildActivity(MainFragmentActivity.class).setup().destroy();
		assertFalse(bus.isRegistered(BleConnectMain.getInstance()));
		assertFalse(bus.isRegistered(DatahubInit.getInstance()));
		assertFalse(bus.isRegistered(MPOSJni.getInstance()));
		BleConnectMain.init();
		assertTrue(bus.isRegistered(BleConnectMain.getInstance()));
		assertTrue(bus.isRegistered(DatahubInit.getInstance()));
		// MPOSJni's registration is not checked after BleConnectMain.init(); it is set up again
		// through its own init call.
		MPOSJni.getInstance().init();
	}

	@Test
	public void storeTabRequestComesBackToItsFragment() {
		signIn();
		MainFragmentActivity a = Robolectric.buildActivity(MainFragmentActivity.class).setup().get();
		awaitHome(a);
		a.findViewById(R.id.menu_layout_2).performClick();
		await(() -> text(a, R.id.tv_pics).length() > 0);
		// The first line of the store text is compared with the first field of the server's first
		// public picture.
		assertEquals(server.state.publicPics.get(0)[0], text(a, R.id.tv_pics).split("\n")[0]);
		assertEquals(View.VISIBLE, a.findViewById(R.id.menus).getVisibility()); // 便民服务 菜单
		a.findViewById(R.id.menu_layout_1).performClick(); // 首页 视图 重建，请求 重新 开始
		awaitHome(a);
		// Returning after the home view was rebuilt checks that the store request's answer still
		// reaches the current fragment.
		a.findViewById(R.id.menu_layout_2).performClick();
		await(() -> text(a, R.id.tv_pics).length() > 0);
		assertEquals(View.VISIBLE, a.findViewById(R.id.menus).getVisibility());
	}

	@Test
	public void withdrawCheckByCardAnswersTheHomeTab() {
		signIn().balance = 100;
		MainFragmentActivity a = Robolectric.buildActivity(MainFragmentActivity.class).setup().get();
		awaitHome(a);
		a.doDataRequest("WithBankcard");
		// peekNextStartedActivity leaves the intent in place, so the next line can still take and
		// check it.
		await(() -> shadowOf(a).peekNextStartedActivity() != null);
		assertEquals(WithdrawListActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}

	/** A gallery whose picture has no file path in its data column. */
	public static class Gallery extends ContentProvider {
		public boolean onCreate() {
			return true;
		}

		/**
		 * Answers every query with one row holding a single null, so the picture has no path; the
		 * row fits a one-column projection only, since MatrixCursor.addRow throws when the value
		 * count differs from the column count.
		 */
		public Cursor query(Uri uri, String[] proj, String sel, String[] args, String order) {
			MatrixCursor c = new MatrixCursor(proj);
			c.addRow(new Object[] { null });
			return c;
		}

		public String getType(Uri uri) {
			return "image/jpeg";
		}

		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		public int delete(Uri uri, String sel, String[] args) {
			return 0;
		}

		public int update(Uri uri, ContentValues values, String sel, String[] args) {
			return 0;
		}
	}

	@Test
	public void pictureWithoutAPathFromTheGalleryIsCropped() {
		MainFragmentActivity a = Robolectric.buildActivity(MainFragmentActivity.class).setup().get();
		Robolectric.setupContentProvider(Gallery.class, "gallery");
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Select3 starts the picker; the picked Uri is then expected to reach the crop intent
		// unchanged, as no file path is found for it.
		a.doDataRequest("Select3");
		Intent pick = shadowOf(a).getNextStartedActivity();
		Uri picture = Uri.parse("content://gallery/1");
		shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picture));
		Intent crop = shadowOf(a).getNextStartedActivity();
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		assertEquals(picture, crop.getData());
	}

	@Test
	public void avatarFromTheCameraIsCroppedAndShown() throws Exception {
		signIn();
		MainFragmentActivity a = Robolectric.buildActivity(MainFragmentActivity.class).setup().get();
		awaitHome(a);
		a.findViewById(R.id.menu_layout_3).performClick();
		await(() -> text(a, R.id.tv_point).length() > 0);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		a.findViewById(R.id.bt_take).performClick();
		Intent camera = shadowOf(a).getNextStartedActivity();
		assertEquals("android.media.action.IMAGE_CAPTURE", camera.getAction());
		photo(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()); // 相机 拍下 的 照片
		shadowOf(a).receiveResult(camera, Activity.RESULT_OK, null);
		Intent crop = shadowOf(a).getNextStartedActivity();
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		photo(((Uri) crop.getParcelableExtra("output")).getPath()); // 裁剪 结果
		shadowOf(a).receiveResult(crop, Activity.RESULT_OK, null);
		// The width matches the 200-pixel square that photo writes as the crop result.
		assertEquals(200, ((BitmapDrawable) ((ImageView) a.findViewById(R.id.iv_head)).getDrawable()).getBitmap().getWidth());
	}

	/**
	 * Writes a 200 by 200 JPEG at quality 90 to the path that the camera or crop intent named.
	 */
	static void photo(String path) throws Exception {
		FileOutputStream out = new FileOutputStream(path);
		Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
	}
}
