/*
 * Exercises the study tab in two hosts: BeauticianMainActivity opened through Tabs.open, and the
 * MainActivity web shell opened through openShell with a bound serial number and key. Channel and
 * article answers are registered with ServiceStandIn before each screen is built. The tests then
 * poll with TestSupport.await until the asynchronous answers reach the views, and they replay
 * intents captured from the shadows to build the next activity. The shell tests also check that
 * reopening the tab fills its list again, and that an answer reaching a tab already left does not
 * finish the activity.
 */
package com.obdebex.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;

import com.obdebex.MainActivity;
import com.obdebex.R;
import com.obdebex.SPApplication;
import com.obdebex.TestSupport;
import com.obdebex.activity.BeauticianMainActivity;
import com.obdebex.activity.job.study.StudyWebViewActivity;
import com.obdebex.activity.study.StudySearchActivity;
import com.obdebex.activity.today.Lists;
import com.obdebex.constant.beautician.BeauticianCommand;
import com.obdebex.fragment.beautician.StudyFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.ServiceStandIn;

/** The study tab (StudyFragment): channels as tabs, each channel's articles, an article's page, the search. */
@RunWith(RobolectricTestRunner.class)
public class StudyTabTest {

	/**
	 * Every channel receives this same answer, so finding a row does not show which channel loaded
	 * it; the per-channel request check covers that.
	 */
	private static final String ARTICLES = "[{acid:'A1',title:'春季护肤要点',author:'编辑部',url:'http://m.study.example/a1.html'},"
			+ "{acid:'A2',title:'门店经营十法',author:'李老师',url:'http://m.study.example/a2.html'}]";

	/**
	 * Passes the row's own adapter position, so the list's item listener gets the same position
	 * and view a real tap would deliver.
	 */
	private static void clickRow(ListView list, String text) {
		View row = Tabs.item(list, text);
		list.performItemClick(row, list.getPositionForView(row), 0);
	}

	@Test
	public void channelsListTheirArticles_anArticleOpens_andSearchFindsArticles() throws Exception {
		TestSupport.startStandIn();
		ServiceStandIn.answer(BeauticianCommand.QUERY_STUDY_CHANNEL, "[{cid:1,name:'护肤知识'},{cid:2,name:'经营之道'}]");
		ServiceStandIn.answer(BeauticianCommand.QUERY_STUDY, ARTICLES);
		BeauticianMainActivity main = Tabs.open(TestSupport.USER);
		// Selecting the study entry is what brings StudyFragment into the fragment manager, so
		// Tabs.tab can only find it after this click.
		main.findViewById(R.id.id_beautician_main_item_study).performClick();
		final View study = Tabs.tab(main, StudyFragment.class);
		// The pager indicator's texts list the channel names in the order QUERY_STUDY_CHANNEL
		// returned them.
		assertTrue(TestSupport.await(() -> Lists.texts(study.findViewById(R.id.psts_indicator)).contains("护肤知识|经营之道|")));
		final ListView list = (ListView) study.findViewById(R.id.id_study_xListView);
		assertTrue(TestSupport.await(() -> Tabs.item(list, "门店经营十法") != null));
		// each channel's page asks for its own articles
		assertTrue(TestSupport.await(() -> ServiceStandIn.requests(BeauticianCommand.QUERY_STUDY).toString().matches(".*channel=1.*")
				&& ServiceStandIn.requests(BeauticianCommand.QUERY_STUDY).toString().matches(".*channel=2.*")));

		// Opening the first article captures the intent that main started, then replays it so the
		// page's WebView can be checked for the article's url field.
		clickRow(list, "春季护肤要点");
		Intent article = shadowOf(main).getNextStartedActivity();
		StudyWebViewActivity page = Robolectric.buildActivity(StudyWebViewActivity.class, article).setup().get();
		assertEquals("http://m.study.example/a1.html",
				shadowOf((WebView) page.findViewById(R.id.id_study_webview)).getLastLoadedUrl());

		// The head_more view inside the study fragment is the search entry; it starts
		// StudySearchActivity from the hosting activity.
		study.findViewById(R.id.head_more).performClick();
		Intent search = shadowOf(main).getNextStartedActivity();
		assertEquals(StudySearchActivity.class.getName(), search.getComponent().getClassName());
		// This answer must be registered before the search screen is built and the button is
		// pressed, so the keyword request gets the two articles.
		ServiceStandIn.answer(BeauticianCommand.QUERY_STUDY_FOR_KEYWORD, ARTICLES);
		StudySearchActivity finder = Robolectric.buildActivity(StudySearchActivity.class, search).setup().get();
		((EditText) finder.findViewById(R.id.id_study_search_text)).setText("护肤");
		finder.findViewById(R.id.id_study_search_btn).performClick();
		final ListView found = (ListView) finder.findViewById(R.id.id_study_search_listView);
		// Both entries of ARTICLES come back for the keyword. The recorded request shows the typed
		// text is sent under "keyword".
		assertTrue(TestSupport.await(() -> found.getAdapter().getCount() == 2));
		assertEquals("护肤", ServiceStandIn.requests(BeauticianCommand.QUERY_STUDY_FOR_KEYWORD).get(0).get("keyword"));
	}

	@Test
	public void theShellsStudyTabOpenedAgainShowsItsArticles() throws Exception {
		TestSupport.startStandIn();
		ServiceStandIn.answer(BeauticianCommand.QUERY_STUDY_CHANNEL, "[{cid:1,name:'护肤知识'}]");
		ServiceStandIn.answer(BeauticianCommand.QUERY_STUDY, ARTICLES);
		MainActivity shell = openShell();
		// The second pass taps the study tab while it is already shown, and the tab must still end
		// up holding a StudyFragment whose list shows the articles.
		for (int i = 0; i < 2; i++) {
			shell.findViewById(R.id.my_layout).performClick();
			assertTrue("opening " + (i + 1), TestSupport.await(() -> {
				Fragment tab = shell.getSupportFragmentManager().findFragmentById(R.id.fragment_content);
				// fragment_content may still hold another tab while the switch is pending, so the
				// instanceof check avoids reading the wrong fragment's views.
				View list = tab instanceof StudyFragment ? tab.getView().findViewById(R.id.id_study_xListView) : null;
				return list != null && Tabs.item((ListView) list, "门店经营十法") != null;
			}));
		}
	}

	@Test
	public void leavingTheShellsStudyTabBeforeTheChannelsArriveKeepsTheAppRunning() throws Exception {
		TestSupport.startStandIn();
		ServiceStandIn.answer(BeauticianCommand.QUERY_STUDY_CHANNEL, "[{cid:1,name:'护肤知识'}]");
		MainActivity shell = openShell();
		shell.findViewById(R.id.my_layout).performClick();
		// Both taps run before ServiceStandIn's answer is delivered, so the channel answer arrives
		// after StudyFragment has been replaced.
		shell.findViewById(R.id.home_layout).performClick(); // before the tab's query is answered
		assertTrue(TestSupport.await(() -> ServiceStandIn.requests(BeauticianCommand.QUERY_STUDY_CHANNEL).size() == 1));
		// The pause gives the background answer time to be posted, and idling the main looper then
		// runs its callback against the removed fragment.
		Thread.sleep(300);
		shadowOf(Looper.getMainLooper()).idle(); // the answer reaches the removed tab
		assertTrue(!shell.isFinishing());
	}

	/** MainActivity as AccountActivity opens it, for a user with a bound app. */
	private static MainActivity openShell() throws Exception {
		// A serial number and app key are set, because without the key the shell sends the user to
		// login (WebTabsTest checks this).
		SPApplication app = TestSupport.login();
		app.setAppSerialNumber("SN01");
		app.setAppKey("K8f3a2");
		return Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("action", "account")).setup().get();
	}
}
