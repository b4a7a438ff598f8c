/*
 * Lists a user's students in a RecyclerView with each one's name, formatted birthday and avatar.
 * bindStudent stores each row's position as the item view's tag, and the view holder, which
 * listens to its own item view, reads that tag back. A tap opens StudentAddEditActivity with the
 * Student; a long press asks for confirmation before calling MyStudentsActivity.removeStudent. For
 * deletion to work, the context passed in must therefore be a MyStudentsActivity.
 */
package com.gardano.yzw.ui.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.gardano.app.R;
import com.gardano.yzw.model.Student;
import com.gardano.yzw.ui.activity.usercenter.MyStudentsActivity;
import com.gardano.yzw.ui.activity.usercenter.StudentAddEditActivity;
import com.gardano.yzw.util.IntentUtils;
import com.telratix.lib.util.DateUtil;
import com.telratix.lib.util.ImageLoader;
import com.telratix.lib.widget.core.materialdialogs.MaterialAlertDialog;

import java.util.List;

public class StudentAdapter extends RecyclerView.Adapter {

    /**
     * Kept as given, not copied. getItemCount and both click handlers index into it.
     */
    private List<Student> students;
    private Context context;


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createStudentViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindStudent((StudentViewHolder) holder, position);
    }

    public StudentAdapter(Context context, List<Student> students) {
        this.students = students;
        this.context = context;
    }

    @Override
    public int getItemCount() {
        return students.size();
    }

    public void bindStudent(StudentViewHolder holder, int position) {
        Student student = students.get(position);
        // The tag is set before the null check, so every bound row carries a position that both
        // handlers can parse.
        holder.itemView.setTag(position);
        if (student != null) {
            // Each label is a string resource used as a prefix, followed by the value; the
            // birthday goes through DateUtil.formatChineseDate.
            holder.nameText.setText(context.getResources().getString(R.string.str_name) + student.getName());
            holder.birthdayText.setText(context.getResources().getString(R.string.str_birsday) + DateUtil.formatChineseDate(student.getBirthday()));
            ImageLoader.displayImage(context, holder.logoImage, student.getLogo(), R.drawable.ic_icon_default);
        }

    }


    public StudentViewHolder createStudentViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_list_student, parent, false);
        StudentViewHolder holder = new StudentViewHolder(view);
        return holder;
    }

    public final class StudentViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        public TextView nameText;
        public TextView birthdayText;
        public ImageView logoImage;

        public StudentViewHolder(View view) {
            super(view);
            nameText = (TextView) view.findViewById(R.id.ils_tv_name);
            birthdayText = (TextView) view.findViewById(R.id.ils_tv_birthday);
            logoImage = (ImageView) view.findViewById(R.id.ils_iv_logo);
            // The holder registers for clicks and long clicks on the whole row once, when it is
            // created. Rebinding only updates the tag.
            view.setOnClickListener(this);
            view.setOnLongClickListener(this);
        }

        @Override
        public boolean onLongClick(View v) {
            // The position comes from the tag set at bind time, checked against the list.
            final int position = Integer.valueOf(v.getTag().toString());
            if (position < 0 || position >= students.size() || students.get(position) == null) return true;
            final String student_id = students.get(position).getStudent_id();

            MaterialAlertDialog.Builder builder = new MaterialAlertDialog.Builder(context);
            builder.setTitle(context.getResources().getString(R.string.str_tishi));
            builder.setMessage(context.getResources().getString(R.string.str_sure_del));
            // The negative button's handler is empty; choosing it removes nothing.
            builder.setNegativeButton(context.getResources().getString(R.string.str_no), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            });
            // The positive button passes the captured student id and position to
            // MyStudentsActivity.removeStudent, which needs the context to be that activity.
            builder.setPositiveButton(context.getResources().getString(R.string.str_yes), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    ((MyStudentsActivity) context).removeStudent(student_id, position);
                }
            }).show();


            // Returning true consumes the long press, so a normal click is not also delivered.
            return true;
        }

        @Override
        public void onClick(View v) {
            // Uses the same tag lookup as a long press. A position outside the list or a null
            // entry is ignored.
            int position = Integer.valueOf(v.getTag().toString());

            if (position < 0 || position >= students.size()) return;

            Student student = students.get(position);
            if (student != null) {
                Bundle b = new Bundle();
                // The Student travels as a Serializable extra under the key "student".
                b.putSerializable("student", student);
                IntentUtils.startActivitySlideRightWithBundle(context, StudentAddEditActivity.class, b);
            }
        }
    }


}
