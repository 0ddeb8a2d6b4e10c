/*
 * Shows one help text picked by the static ApiUrls.helpSection and ApiUrls.helpTopic values, which
 * are read once while the view is built, and offers a back button to HelpFragment. For nine listed
 * pairs, an HTML string resource is parsed into sp, and the shared block at the end links a copy,
 * restores the HTML anchors and makes them clickable. Pair 3/3 fills the about text itself and
 * leaves sp null. Any other pair sets no text, so the layout's own text stays.
 */
package app.setup.ui;

import android.os.Bundle;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.method.ScrollingMovementMethod;
import android.text.style.URLSpan;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import app.setup.data.ApiUrls;

import ru.gardaro.mordorlaunchern.R;

/**
 * The help section and topic must be set in ApiUrls before this fragment's view is created,
 * because later changes are not picked up.
 */
public class HelpListFragment extends Fragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_list_help, container, false);

        Button backHelpBtn = view.findViewById(R.id.back);
        // The lambda only forwards to backToMenu, which does not use the clicked view.
        backHelpBtn.setOnClickListener(v -> backToMenu(v));

        TextView textList = view.findViewById(R.id.text_list);

        // Stays null for the about page and for unmatched pairs, so the link block below is
        // skipped for them.
        Spanned sp = null;

        // Plain scrolling is the default. The about page and the linked texts below swap this for
        // link handling.
        textList.setMovementMethod(new ScrollingMovementMethod());

        // Section 0 topics 0 to 2 give text1 to text3, and section 1 topics 0 to 2 give text4 to
        // text6. Section 2 gives text7, text8 and text10 for topics 0, 1 and 2, and text9 for
        // topic 4. For example, section 2 topic 4 shows text9.
        if (ApiUrls.helpSection == 0 && ApiUrls.helpTopic == 0) {
            sp = Html.fromHtml(getString(R.string.text1));
            // The block below clears the mask again before its setText, because auto-linking at
            // setText would drop the anchors and the other links added there.
            textList.setAutoLinkMask(Linkify.WEB_URLS);
        } else if (ApiUrls.helpSection == 0 && ApiUrls.helpTopic == 1) {
            sp = Html.fromHtml(getString(R.string.text2));
            textList.setAutoLinkMask(Linkify.WEB_URLS);
        } else if (ApiUrls.helpSection == 0 && ApiUrls.helpTopic == 2) {
            sp = Html.fromHtml(getString(R.string.text3));
            textList.setAutoLinkMask(Linkify.WEB_URLS);
        } else if (ApiUrls.helpSection == 1 && ApiUrls.helpTopic == 0) {
            sp = Html.fromHtml(getString(R.string.text4));
            textList.setAutoLinkMask(Linkify.WEB_URLS);
        } else if (ApiUrls.helpSection == 1 && ApiUrls.helpTopic == 1) {
            sp = Html.fromHtml(getString(R.string.text5));
            textList.setAutoLinkMask(Linkify.WEB_URLS);
        } else if (ApiUrls.helpSection == 1 && ApiUrls.helpTopic == 2) {
            sp = Html.fromHtml(getString(R.string.text6));
            textList.setAutoLinkMask(Linkify.WEB_URLS);
        } else if (ApiUrls.helpSection == 2 && ApiUrls.helpTopic == 0) {
            sp = Html.fromHtml(getString(R.string.text7));
            textList.setAutoLinkMask(Linkify.WEB_URLS);
        } else if (ApiUrls.helpSection == 2 && ApiUrls.helpTopic == 1) {
            sp = Html.fromHtml(getString(R.string.text8));
            textList.setAutoLinkMask(Linkify.WEB_URLS);
        } else if (ApiUrls.helpSection == 2 && ApiUrls.helpTopic == 4) {
            sp = Html.fromHtml(getString(R.string.text9));
            textList.setAutoLinkMask(Linkify.WEB_URLS);
        } else if (ApiUrls.helpSection == 2 && ApiUrls.helpTopic == 2) {
            sp = Html.fromHtml(getString(R.string.text10));
            textList.setAutoLinkMask(Linkify.WEB_URLS);
        } else if (ApiUrls.helpSection == 3 && ApiUrls.helpTopic == 3) {
            // Sets the text directly instead of through sp, so none of the linkify steps below run
            // for this page.
            textList.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
            textList.setText(Html.fromHtml("Developed by <a href=\"https://developer.example\">Alex Example</a><br>" + "My <a href=\"https://studio.example\">studio</a><br>" + "Completed for <a href=\"https://server.example\">Sample RP</a>"));
            textList.setMovementMethod(LinkMovementMethod.getInstance());
        }

        if (sp != null) {
            // Linkify.addLinks removes URLSpans already in the text it works on, so it runs on a
            // copy. The copy has the same characters, so the anchors from sp can be copied back at
            // the same offsets.
            SpannableStringBuilder ssb = new SpannableStringBuilder(sp);
            Linkify.addLinks(ssb, Linkify.ALL);
            TextUtils.copySpansFrom(sp, 0, sp.length(), URLSpan.class, ssb, 0);
            textList.setAutoLinkMask(0);
            textList.setText(ssb);
            // Link handling replaces plain scrolling here. It still scrolls the text and also
            // makes every span clickable.
            textList.setMovementMethod(LinkMovementMethod.getInstance());
        }

        return view;
    }


    /**
     * Added to the back stack, so the system back button returns to this list.
     */
    private void backToMenu(View v) {
        //Запускаем фрагмент помощи
        HelpFragment helpFragment = new HelpFragment();
        // Выполняем транзакцию с помощью менеджера фрагментов
        getActivity().getSupportFragmentManager().beginTransaction().setTransition(FragmentTransaction.TRANSIT_FRAGMENT_CLOSE).replace(R.id.fragment_place, helpFragment).addToBackStack(null).commit();
    }
}
