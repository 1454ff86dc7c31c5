package com.obdebex;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.obdebex.apputil.AppConst;
import com.obdebex.apputil.AppHelper;

import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

import standin.ServiceStandIn;

/** Shared test helper: the backend stand-in, a logged-in user, waiting for answers. */
public final class TestSupport {

	/** A manager of an org that is not VIP03, as GO_LOGIN answers it. */
	public static final String USER = "{beautid:'B001',beautname:'王丽',username:'王丽',loginname:'13800000001',"
			+ "mobile:'13800000001',orgid:'O001',orgname:'丽人美容',storeid:'S001',storename:'人民路店',"
			+ "type:'S1205',level:'VIP01',istoker:'0',showCustomPhone:'1',token:'T001'}";

	private TestSupport() {
	}

	/** Starts the stand-in (once per JVM) and forgets earlier answers and requests. */
	public static void startStandIn() {
		ServiceStandIn.start();
		ServiceStandIn.reset();
	}

	/** Logs the user in as LoginByCodeActivity.saveLoginInfo does: app context and stored logon context. */
	public static SPApplication login(String userInfo) throws Exception {
		SPApplication app = (SPApplication) RuntimeEnvironment.getApplication();
		app.setUserInfo(new JSONObject(userInfo));
		app.setToken("T001");
		app.setIsTry(AppConst.HasLogonStatus.NO.getId());
		app.setHasLogon(AppConst.HasLogonStatus.YES.getId());
		AppHelper.saveLogonContext(app.getLogonContext(),
				app.getSharedPreferences("logonContext", Context.MODE_PRIVATE), app);
		return app;
	}

	public static SPApplication login() throws Exception {
		return login(USER);
	}

	/** Idles the main looper until done holds (answers come on other threads), at most ~5 s. */
	public static boolean await(Callable<Boolean> done) throws Exception {
		for (int i = 0; i < 250; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (done.call())
				return true;
			Thread.sleep(20);
		}
		shadowOf(Looper.getMainLooper()).idle();
		return done.call();
	}

	/**
	 * For tests that reach HttpRequestAsyncTask's Apache client: android-all holds a few org.apache.http
	 * classes of its own (an older SSLSocketFactory), which the sandbox would load first; this runner
	 * takes org.apache.http from the class path (httpclient comes before android-all there).
	 */
	public static class ApacheHttpRunner extends RobolectricTestRunner {
		public ApacheHttpRunner(Class<?> testClass) throws InitializationError {
			super(testClass);
		}

		@Override
		protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
			return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
					.doNotAcquirePackage("org.apache.http.")
					// a class entry too: Robolectric tells sandboxes apart by it, not by the package list
					.doNotAcquireClass("org.apache.http.conn.ssl.SSLSocketFactory").build();
		}
	}
}
