/*
 * Backs an expandable help list: groups and children come from a nested list supplied by the
 * caller, group headers get titles and icons by position, and tapping a child's button routes to a
 * screen chosen by its (group, child) position. Routing needs the context to be MainActivity,
 * which hosts the fragment container that the transactions replace. Any position without a
 * dedicated screen stores its indices in ApiUrls before opening the generic help list, so that
 * screen and this adapter share state through those static fields.
 */
package app.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import java.util.ArrayList;

import app.setup.data.ApiUrls;

import app.setup.ui.CarFragment;
import app.setup.ui.ExclusiveFragment;
import app.setup.ui.HelpListFragment;
import app.setup.ui.ReportFragment;
import app.setup.ui.SkinFragment;

import ru.gardaro.mordorlaunchern.R;
import ru.gardaro.mordorlaunchern.activity.MainActivity;

public class HelpExpandableAdapter extends BaseExpandableListAdapter {
    public Context context;
    public ArrayList<ArrayList<String>> groups;


    public HelpExpandableAdapter(Context context, ArrayList<ArrayList<String>> groups) {
        this.context = context;
        this.groups = groups;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return groups.get(groupPosition).get(childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Ids are positions within the group, which matches the stable-id claim as long as the
        // nested lists keep their order.
        return childPosition;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.child_view, null);
        }

        TextView title_child = convertView.findViewById(R.id.textChild);
        title_child.setText(groups.get(groupPosition).get(childPosition));
        // The listener is set on every bind because a recycled row still carries the listener
        // captured for its previous positions.
        convertView.findViewById(R.id.button).setOnClickListener(v -> onChildClick(groupPosition, childPosition, v));

        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return groups.get(groupPosition).size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return groups.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return groups.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.group_view, null);
        }

        ImageView img = convertView.findViewById(R.id.vector);
        // The arrow is set in both states because a recycled header may still show the other
        // arrow.
        if (isExpanded) {
            img.setBackground(context.getResources().getDrawable(R.drawable.vector_up));
        } else {
            img.setBackground(context.getResources().getDrawable(R.drawable.vector_down));
        }

        TextView title = convertView.findViewById(R.id.textGroup);
        ImageView logo = convertView.findViewById(R.id.draw_logo);
        // Header text and icon depend only on position; a group beyond index 3 keeps whatever the
        // recycled view showed, or the layout default.
        switch (groupPosition){
            case 0:
                title.setText("Помогите, я забыл...");
                logo.setBackground(context.getResources().getDrawable(R.drawable.help_logo));
                break;
            case 1:
                title.setText("У меня проблема");
                logo.setBackground(context.getResources().getDrawable(R.drawable.problem_logo));
                break;
            case 2:
                title.setText("Другие вопросы");
                logo.setBackground(context.getResources().getDrawable(R.drawable.ask_logo));
                break;
            case 3:
                title.setText("Другое");
                logo.setBackground(context.getResources().getDrawable(R.drawable.prochee_logo));
                break;
        }

        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }


    private void onChildClick(int groupPosition, int childPosition, View view){
        Fragment fragment = null;
        // The cast requires the adapter's context to be MainActivity; any other context throws
        // ClassCastException on the first tap.
        MainActivity mainActivity = (MainActivity) context;


        // Positions with dedicated screens: group 3 children 0, 1 and 2 open the skin, car and
        // exclusive screens, and group 2 child 3 opens the report screen. The first two also show
        // the loading indicator, which the car screen hides once its view is built.
        if (groupPosition == 3 && childPosition == 0){
            mainActivity.setLoadVisible(true);
            fragment = new SkinFragment();
            mainActivity.getSupportFragmentManager().beginTransaction().replace(R.id.fragment_place, fragment).addToBackStack(null).commit();

        }else if(groupPosition == 3 && childPosition == 1){
            mainActivity.setLoadVisible(true);
            fragment = new CarFragment();
            mainActivity.getSupportFragmentManager().beginTransaction().replace(R.id.fragment_place, fragment).addToBackStack(null).commit();

        }else if(groupPosition == 3 && childPosition == 2){
            fragment = new ExclusiveFragment();
            mainActivity.getSupportFragmentManager().beginTransaction().replace(R.id.fragment_place, fragment).addToBackStack(null).commit();
        }else if(groupPosition == 2 && childPosition == 3) {
            fragment = new ReportFragment();
            mainActivity.getSupportFragmentManager().beginTransaction().replace(R.id.fragment_place, fragment).addToBackStack(null).commit();
        }else{
            // Every other tap, for example group 3 child 3, stores section 3 and topic 3 in
            // ApiUrls and then opens the generic help list; these static fields are the only data
            // passed to it here.
            ApiUrls.helpSection = groupPosition;
            ApiUrls.helpTopic = childPosition;

            fragment = new HelpListFragment();
            // Only this branch sets an opening transition; the others replace without one.
            mainActivity.getSupportFragmentManager().beginTransaction().setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN).
                    replace(R.id.fragment_place, fragment).
                    addToBackStack(null).commit();

        }

    }
}
