/*
 * Drives the help screen through the real main activity under Robolectric. The test opens help
 * from the home screen, checks the groups and child counts of the expandable list, taps entries to
 * open articles or other screens, and returns with the back button each time. The tap and back
 * helpers wait until the fragment in the main container changes, so each step sees the screen it
 * expects. The second test skips the list: it writes the section and topic into the shared ApiUrls
 * fields, then commits an article fragment directly, which shows the article fragment taking its
 * choice from those fields.
 */
package app.setup.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.text.Html;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.setup.data.ApiUrls;
import ru.gardaro.mordorlaunchern.Host;
import ru.gardaro.mordorlaunchern.R;
import ru.gardaro.mordorlaunchern.activity.MainActivity;

@RunWith(RobolectricTestRunner.class)
public class HelpFragmentTest {

    /**
     * Starts the home screen against the shared stub server and opens help. It returns only once
     * the main container holds a HelpFragment, because the click does not swap the fragment
     * synchronously.
     */
    private static MainActivity help() throws Exception {
        MainActivity main = Host.home(Host.server().baseUrl());
        main.findViewById(R.id.help_menu).performClick();
        Host.idleUntil(() -> Host.fragment(main) instanceof HelpFragment);
        return main;
    }

    /** Taps a help entry as its row in the list would be tapped. */
    private static void tap(MainActivity main, int group, int child) {
        ExpandableListView list = main.findViewById(R.id.exListView);
        // getChildView builds a row for the given group and child rather than finding one on
        // screen, and the click goes to that row's button. The test therefore relies on the
        // adapter wiring the click when it creates the row.
        list.getExpandableListAdapter().getChildView(group, child, false, null, list).findViewById(R.id.button).performClick();
        // The wait ends once any other fragment has replaced help, so it covers articles as well
        // as the skin, car, exclusive and report screens.
        Host.idleUntil(() -> !(Host.fragment(main) instanceof HelpFragment));
    }

    private static void back(MainActivity main) {
        main.findViewById(R.id.back).performClick();
        // Back must lead to help from every screen opened here. The assert that follows fails the
        // test if the wait ran out instead.
        Host.idleUntil(() -> Host.fragment(main) instanceof HelpFragment);
        assertTrue(Host.fragment(main) instanceof HelpFragment);
    }

    @Test
    public void helpListsItsGroupsAndOpensArticlesAndScreensThatLeadBack() throws Exception {
        MainActivity main = help();
        ExpandableListAdapter adapter = ((ExpandableListView) main.findViewById(R.id.exListView)).getExpandableListAdapter();
        List<String> groups = new ArrayList<>();
        for (int g = 0; g < adapter.getGroupCount(); g++) {
            // Each group is recorded as its title plus its child count, for example the first
            // title followed by " 3", so one list compare checks titles and counts together.
            groups.add(((TextView) adapter.getGroupView(g, false, null, null).findViewById(R.id.textGroup)).getText() + " " + adapter.getChildrenCount(g));
        }
        // Four groups with 3, 3, 5 and 4 entries. Every tap below stays within these bounds.
        assertEquals(List.of("Помогите, я забыл... 3", "У меня проблема 3", "Другие вопросы 5", "Другое 4"), groups);

        tap(main, 0, 1);
        TextView text = main.findViewById(R.id.text_list);
        // Html.fromHtml(...).toString() drops the markup, so only the visible text is compared.
        // The link target is checked separately through its span.
        assertEquals(Html.fromHtml(main.getString(R.string.text2)).toString(), text.getText().toString());
        // Exactly one URLSpan must survive, holding the support address from the served config.
        // LinkMovementMethod must also be set, or the link would not react to taps.
        URLSpan[] links = ((Spanned) text.getText()).getSpans(0, text.length(), URLSpan.class);
        assertEquals(1, links.length);
        assertEquals("https://vk.example/support", links[0].getURL());
        assertTrue(text.getMovementMethod() instanceof LinkMovementMethod);
        back(main);

        tap(main, 3, 0);
        assertTrue(Host.fragment(main) instanceof SkinFragment);
        // The skin screen is expected to hide the load_fragment view.
        assertEquals(View.INVISIBLE, main.findViewById(R.id.load_fragment).getVisibility());
        back(main);
        tap(main, 3, 1);
        assertTrue(Host.fragment(main) instanceof CarFragment);
        back(main);
        tap(main, 3, 2);
        assertTrue(Host.fragment(main) instanceof ExclusiveFragment);
        back(main);

        tap(main, 2, 3);
        assertTrue(Host.fragment(main) instanceof ReportFragment);
        // Clearing the queued intents makes getNextStartedActivity return the intent from this
        // click, not one left over from earlier starts.
        shadowOf(main).clearNextStartedActivities();
        main.findViewById(R.id.button).performClick();
        Intent report = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, report.getAction());
        assertEquals("https://vk.example/support", report.getDataString());
        back(main);

        // A hardware back key must pop exactly one back-stack entry. executePendingTransactions
        // applies the pop before the count is read again.
        int depth = main.getSupportFragmentManager().getBackStackEntryCount();
        main.onKeyDown(android.view.KeyEvent.KEYCODE_BACK, null);
        main.getSupportFragmentManager().executePendingTransactions();
        assertEquals(depth - 1, main.getSupportFragmentManager().getBackStackEntryCount());
    }

    @Test
    public void eachSectionAndTopicShowsItsText() throws Exception {
        MainActivity main = help();
        // The order is not sequential: section 2 topic 4 maps to text9 and topic 2 maps to text10.
        // pairs and texts must stay aligned index by index.
        int[][] pairs = {{0, 0}, {0, 1}, {0, 2}, {1, 0}, {1, 1}, {1, 2}, {2, 0}, {2, 1}, {2, 4}, {2, 2}};
        int[] texts = {R.string.text1, R.string.text2, R.string.text3, R.string.text4, R.string.text5, R.string.text6,
                R.string.text7, R.string.text8, R.string.text9, R.string.text10};
        for (int i = 0; i < pairs.length; i++) {
            // The assert message names the pair, for example "2/4", so a failure points at the
            // article.
            assertEquals(pairs[i][0] + "/" + pairs[i][1], Html.fromHtml(main.getString(texts[i])).toString(), article(main, pairs[i][0], pairs[i][1]));
        }
        // Section 3 topic 3 holds a credits text and is checked only by how it starts. Section 1
        // topic 3 has no article, so the text view stays empty.
        assertTrue(article(main, 3, 3).startsWith("Developed by Alex Example"));
        assertEquals("", article(main, 1, 3));
    }

    private static String article(MainActivity main, int section, int topic) {
        ApiUrls.helpSection = section;
        ApiUrls.helpTopic = topic;
        // commitNow swaps the fragment synchronously, so the text view is filled by the time it is
        // read on the next line.
        main.getSupportFragmentManager().beginTransaction().replace(R.id.fragment_place, new HelpListFragment()).commitNow();
        return ((TextView) main.findViewById(R.id.text_list)).getText().toString();
    }
}
