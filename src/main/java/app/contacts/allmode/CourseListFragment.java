/*
 * Lists the user's courses in a plain text list and opens a class chat on tap. The courses come
 * from a service built on the shared ApiClient and observed with the fragment's lifecycle; each
 * class of a successful reply is added both to classes and, as its label, to names. A failed reply
 * or a result other than 1 leaves the list empty, which shows the empty view.
 */
package app.contacts.allmode;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.elnoren.fanya.common.model.Clazz;
import com.elnoren.study.contacts.R;

import app.core.base.net.ApiClient;
import app.course.chat.CourseChatLauncher;
import app.main.contacts.data.api.ContactService;

import java.util.ArrayList;
import java.util.List;

/**
 * 我学的课: the courses that the user studies, from the server, each as "course (class)"; a tap opens the class's
 * chat. Argument: "title".
 */
public class CourseListFragment extends Fragment {
    public ListView listView;
    private final List<Clazz> classes = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_chat_list, container, false);
        // Without arguments the title is set to null.
        getActivity().setTitle(getArguments() != null ? getArguments().getString("title") : null);
        List<String> names = new ArrayList<>();
        ArrayAdapter<String> adapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1, names);
        listView = view.findViewById(R.id.lv_list);
        listView.setEmptyView(view.findViewById(R.id.tv_empty));
        listView.setAdapter(adapter);
        // classes and names grow in step, so the row position indexes classes directly.
        listView.setOnItemClickListener((parent, item, position, id) ->
                CourseChatLauncher.getInstance().openClassChat(getActivity(), classes.get(position), true));
        ApiClient.withBaseUrl("https://learn.service.example/").create(ContactService.class).getMyCourses()
                .observe(this, result -> {
                    // Loading and error values fall through silently; only a reply with result 1
                    // fills the list.
                    if (result.isSuccess() && result.getData().getResult() == 1) {
                        for (Clazz clazz : result.getData().getData()) {
                            classes.add(clazz);
                            // Label example: course Math with class A gives "Math (A)".
                            names.add(clazz.course.name + " (" + clazz.name + ")");
                        }
                        adapter.notifyDataSetChanged();
                    }
                });
        return view;
    }
}
