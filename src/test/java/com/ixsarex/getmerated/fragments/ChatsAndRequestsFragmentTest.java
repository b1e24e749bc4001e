package com.ixsarex.getmerated.fragments;

import static com.ixsarex.getmerated.utils.ChatRequestTest.requestChat;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.ixsarex.getmerated.JobTestBase;
import com.ixsarex.getmerated.R;
import com.ixsarex.getmerated.activities.FeedsChatWithEachOtherActivity;
import com.ixsarex.getmerated.activities.HomeScreenActivity;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.util.concurrent.TimeUnit;

import rx.plugins.RxJavaHooks;
import rx.schedulers.TestScheduler;

/** J34: the chats list and the chat requests tab. */
public class ChatsAndRequestsFragmentTest extends JobTestBase {

	@Test
	public void requestIsAcceptedFromRequestsTabAndThenListedAmongChats() {
		long bob = signUp("bob").getData().getMemberID();
		long alice = signUp("alice").getData().getMemberID();
		requestChat(bob, "hi bob");
		assertNotNull(logIn("bob", "bobpass"));

		ActivityController<HomeScreenActivity> controller = startHome(homeIntent());
		HomeScreenActivity home = controller.get();
		((TabLayout) home.findViewById(R.id.bottom_bar)).getTabAt(1).select();
		Fragment tab = fragment(home.getSupportFragmentManager().getFragments(), ChatsAndRequestsFragment.class);
		View chats = fragment(tab.getChildFragmentManager().getFragments(), ChatFragment.class).getView();
		View requests = fragment(tab.getChildFragmentManager().getFragments(), RequestsFragment.class).getView();

		// The pending request is listed under Requests only.
		RecyclerView requestList = requests.findViewById(R.id.recycler_view);
		waitFor(() -> requestList.getAdapter().getItemCount() == 1);
		assertTrue(shown(requestList).contains("alice"));
		assertEquals(View.VISIBLE, chats.findViewById(R.id.no_chats_text).getVisibility());

		// Tapping it accepts the request and opens the chat.
		while (shadowOf(home).getNextStartedActivity() != null) {
			continue; // what the home screen started on its own
		}
		row(requestList, 0).performClick();
		Intent chat = nextActivity(home);
		assertEquals(FeedsChatWithEachOtherActivity.class.getName(), chat.getComponent().getClassName());
		long session = chat.getLongExtra("chat_sessionid", 0);
		assertTrue(session > 0);

		// Back on the home screen the chat is listed, and its row opens it.
		controller.pause().resume();
		RecyclerView chatList = chats.findViewById(R.id.recycler_view);
		waitFor(() -> chatList.getAdapter().getItemCount() == 1 && requestList.getAdapter().getItemCount() == 0);
		assertEquals(View.GONE, chats.findViewById(R.id.no_chats_text).getVisibility());
		row(chatList, 0).performClick();
		chat = nextActivity(home);
		assertEquals(session, chat.getLongExtra("chat_sessionid", 0));
		assertEquals(alice, chat.getLongExtra("member_id", 0));
		assertEquals("alice", chat.getStringExtra("member_name"));
	}

	@Test
	public void adsRefreshOnceEachIntervalWhileChatsAreShownAlsoAfterAPause() {
		TestScheduler clock = new TestScheduler();
		RxJavaHooks.setOnComputationScheduler(scheduler -> clock);
		try {
			signUp("bob");
			ActivityController<HomeScreenActivity> controller = startHome(homeIntent());
			((TabLayout) controller.get().findViewById(R.id.bottom_bar)).getTabAt(1).select();
			Fragment tab = fragment(controller.get().getSupportFragmentManager().getFragments(), ChatsAndRequestsFragment.class);
			// The chats page is told again that it is shown, as its pager does.
			fragment(tab.getChildFragmentManager().getFragments(), ChatFragment.class).setUserVisibleHint(true);
			assertEquals(1, adRefreshesIn30s(clock));
			controller.pause().resume();
			assertEquals(1, adRefreshesIn30s(clock));
		} finally {
			RxJavaHooks.reset();
		}
	}

	/** How many times the chats page refreshes its ads in the next 30 seconds. */
	private static long adRefreshesIn30s(TestScheduler clock) {
		long before = ShadowLog.getLogsForTag("ChatFragment$Companion").size();
		clock.advanceTimeBy(30, TimeUnit.SECONDS);
		shadowOf(Looper.getMainLooper()).idle();
		return ShadowLog.getLogsForTag("ChatFragment$Companion").size() - before;
	}
}
