/*
 * Drives TodayNewsActivity against canned ServiceStandIn answers. The day groups from QUERY_NEWS
 * must show each day's first article in the day's own row and the rest of that day's articles in a
 * nested list. Tapping that first article starts NewsWebViewActivity with the article as the "vo"
 * extra, and a NEWS_CILCK_TIMES request carries the article's acid. Both answers are registered
 * before the activity is built, so the requests it sends find them.
 */
package com.obdebex.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.obdebex.R;
import com.obdebex.TestSupport;
import com.obdebex.activity.today.Lists;
import com.obdebex.activity.today.news.NewsWebViewActivity;
import com.obdebex.activity.today.news.TodayNewsActivity;
import com.obdebex.constant.beautician.BeauticianCommand;
import com.obdebex.vo.today.news.NewsInfoVO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.ServiceStandIn;

/** 摇钱树 (TodayNewsActivity, from the work tab's stat bar): news by day; an article opens and its click is counted. */
@RunWith(RobolectricTestRunner.class)
public class NewsTest {

	@Test
	public void newsGroupsListed_anArticleOpensAndIsCounted() throws Exception {
		TestSupport.startStandIn();
		TestSupport.login();
		// Two day groups: the first holds N1 and N2, and the second holds only N3, which has no
		// url field.
		ServiceStandIn.answer(BeauticianCommand.QUERY_NEWS, "[{publishtime:'2026-12-15',list:["
				+ "{acid:'N1',title:'冬季拓客三招',author:'编辑部',url:'http://m.news.example/n1.html'},"
				+ "{acid:'N2',title:'会员卡怎么卖',author:'编辑部',url:'http://m.news.example/n2.html'}]},"
				+ "{publishtime:'2026-12-14',list:[{acid:'N3',title:'店长的一天',author:'李老师'}]}]");
		ServiceStandIn.answer(BeauticianCommand.NEWS_CILCK_TIMES, "{}");
		TodayNewsActivity news = Robolectric.buildActivity(TodayNewsActivity.class).setup().get();
		final ListView list = (ListView) news.findViewById(R.id.id_news_listView);
		// The answer arrives asynchronously, so the search is retried until the row for the last
		// group's article exists, which means the whole answer has been bound.
		assertTrue(TestSupport.await(() -> Lists.row(list, "店长的一天") != null));
		View firstDay = Lists.row(list, "2026-12-15");
		// A day's first article is shown in the day row itself, title then author. On failure, the
		// message prints every text in the row.
		assertTrue(Lists.texts(firstDay), Lists.texts(firstDay).contains("冬季拓客三招|编辑部|"));
		ListView others = (ListView) firstDay.findViewById(R.id.item_news_listView);
		// The nested list starts after the header article, so its position 0 is N2 rather than N1.
		assertEquals("会员卡怎么卖", ((NewsInfoVO) others.getAdapter().getItem(0)).title);

		firstDay.findViewById(R.id.item_news_first).performClick();
		Intent open = shadowOf(news).getNextStartedActivity();
		assertEquals(NewsWebViewActivity.class.getName(), open.getComponent().getClassName());
		assertEquals("冬季拓客三招", ((NewsInfoVO) open.getSerializableExtra("vo")).title);
		// The click count is sent asynchronously, so the test waits until exactly one request has
		// been recorded before reading its acid.
		assertTrue(TestSupport.await(() -> ServiceStandIn.requests(BeauticianCommand.NEWS_CILCK_TIMES).size() == 1));
		assertEquals("N1", ServiceStandIn.requests(BeauticianCommand.NEWS_CILCK_TIMES).get(0).get("acid"));
		// The captured intent is replayed so the web page's header title can be checked against
		// the title of the VO that was passed.
		View title = Robolectric.buildActivity(NewsWebViewActivity.class, open).setup().get().findViewById(R.id.head_title);
		assertNotNull(Tabs.text(title, "冬季拓客三招"));
	}
}
