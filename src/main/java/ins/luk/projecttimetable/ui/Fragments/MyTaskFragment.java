package ins.luk.projecttimetable.ui.Fragments;

import android.app.Activity;
import android.app.ListFragment;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import ins.luk.projecttimetable.R;

/**
 * One list of the task screen: index 0 holds the open tasks, index 1 the done ones. The host
 * activity (a Listener) fills the list with its adapter once the view exists; ticking a task's
 * checkbox writes its new done state, so it shows in the other list when the lists reload.
 */
public class MyTaskFragment extends ListFragment {

    public MyTaskFragment() {
    }

    /**
     * A ListView (android.R.id.list) and a text (android.R.id.empty), which ListFragment makes the
     * list's empty view: it shows instead of the list while the adapter has no tasks.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout root = new FrameLayout(getActivity());

        ListView list = new ListView(getActivity());
        list.setId(android.R.id.list);
        root.addView(list, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        TextView empty = new TextView(getActivity());
        empty.setId(android.R.id.empty);
        empty.setGravity(Gravity.CENTER);
        empty.setText(R.string.no_tasks);
        empty.setVisibility(View.GONE);
        root.addView(empty, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        return root;
    }

    /**
     * Implemented by a host activity that wants to track this fragment's view and attachment.
     */
    public interface Listener {
        void onFragmentViewCreated(ListFragment fragment);
        void onFragmentAttached(MyTaskFragment fragment);
        void onFragmentDetached(MyTaskFragment fragment);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if (getActivity() instanceof Listener) {
            ((Listener) getActivity()).onFragmentViewCreated(this);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (getActivity() instanceof Listener) {
            ((Listener) getActivity()).onFragmentAttached(this);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        if (getActivity() instanceof Listener) {
            ((Listener) getActivity()).onFragmentDetached(this);
        }
    }
}
