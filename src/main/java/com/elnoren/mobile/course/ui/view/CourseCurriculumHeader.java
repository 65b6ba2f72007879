/*
 * Renders the header of a course schedule entry as one of two variants, for students or for
 * teachers, from a Curriculum object. The constructors inflate a layout that holds both variants.
 * bindCurriculum then shows the variant chosen by isTeacher and fills its rows, picking each row's
 * text, trailing arrow or leading icon, and visibility from which curriculum fields are empty. A
 * single shared clickListener reads the bound curriculum when a row is tapped and forwards the tap
 * to optionListener only when that curriculum's fields allow it. bindCurriculum and clickListener
 * work together through the curriculum and optionListener fields.
 */
package com.elnoren.mobile.course.ui.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.course.bean.Curriculum;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

import app.base.util.StringUtils;

/**
 * Both variants live in one inflated tree and are switched by visibility, not re-inflated. The
 * public view fields are assigned once in initViews and read by bindCurriculum.
 */
public class CourseCurriculumHeader extends ConstraintLayout {
    public View contentView;

    public TextView studentCourseTv;
    public View studentTeacherLayout;
    public TextView studentTeacherTv;
    public View studentLocationLayout;
    public TextView studentLocationRoomTv;
    public TextView studentLocationOnlineTv;
    public View studentTimeLayout;
    public TextView studentTimeTv;
    public View studentStudyNoteLayout;
    public TextView studentStudyNoteTv;

    public TextView teacherCourseTv;
    public View teacherClassLayout;
    public TextView teacherClassTv;
    public View teacherTeachPlanLayout;
    public TextView teacherTeachPlanTv;
    public TextView teacherLocationRoomTv;
    public TextView teacherLocationRoomOnlineTv;
    public TextView teacherNoteTv;

    public View attendView;

    public View studentHeader;

    public View teacherHeader;

    /**
     * Holds the curriculum from the last bindCurriculum call and may be null. The click handler
     * reads it at tap time, so a rebind changes how later taps are routed.
     */
    public Curriculum curriculum;

    /**
     * Any dispatch below checks this for null first, so taps before setOnOptionListener is called
     * are silently dropped.
     */
    public CurriculumOptionListener optionListener;

    /**
     * Records which variant the last bind showed. It is kept for isTeacher() and does not itself
     * change visibility.
     */
    public boolean isTeacher;

    /**
     * Callbacks take no arguments, so an implementation can read the bound data through
     * getCurriculum() and isTeacher().
     */
    public interface CurriculumOptionListener {
        void onCourseClick();

        void onClassClick();

        void onTeachPlanClick();

        void onTeachPlanPptClick();

        void onOnlineLocationClick();

        void onLocationClick();

        // 去上课考勤
        void onAttendClick();

        void onSelectedClick();

        void onTimeClick();

        void onTeacherNoteAddClick();
        void onStudentNoteAddClick();
        void onNoteTitleClick();
    }

    public CourseCurriculumHeader(Context context) {
        this(context, null);
    }

    public CourseCurriculumHeader(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * initViews runs in the constructor body, after field initializers, so clickListener is
     * already assigned when it is attached to child views.
     */
    public CourseCurriculumHeader(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    private void initViews() {
        // Passing this as root attaches the layout's children to this view and returns this view,
        // so the later findViewById calls on this and on contentView search the same tree.
        contentView = inflate(getContext(), R.layout.course_curriculum_header, this);
        studentHeader = findViewById(R.id.student_header);
        // Both headers start hidden, so nothing shows until bindCurriculum picks one.
        studentHeader.setVisibility(View.GONE);

        // The student course and teacher rows get no click listener, so taps on them never reach
        // the callbacks.
        studentCourseTv = findViewById(R.id.student_tv_course);

        studentTeacherLayout = findViewById(R.id.student_teacher);
        studentTeacherTv = findViewById(R.id.student_tv_teacher);


        studentTimeLayout = findViewById(R.id.student_time);
        studentTimeTv = findViewById(R.id.student_tv_time);

        studentLocationLayout = findViewById(R.id.student_location_room);
        studentLocationRoomTv = findViewById(R.id.student_tv_location_room);
        studentLocationRoomTv.setOnClickListener(clickListener);
        studentLocationOnlineTv = findViewById(R.id.student_tv_location_room_online);
        studentLocationOnlineTv.setOnClickListener(clickListener);

        studentStudyNoteLayout = findViewById(R.id.student_study_note);
        studentStudyNoteTv = findViewById(R.id.student_tv_study_note);
        studentStudyNoteTv.setOnClickListener(clickListener);

        teacherHeader = findViewById(R.id.teacher_header);
        teacherHeader.setVisibility(View.GONE);

        teacherCourseTv = findViewById(R.id.teacher_tv_course);
        teacherCourseTv.setOnClickListener(clickListener);

        teacherClassLayout = findViewById(R.id.teacher_class);
        teacherClassTv = findViewById(R.id.teacher_tv_class);
        teacherClassTv.setOnClickListener(clickListener);

        teacherTeachPlanLayout = findViewById(R.id.teacher_teach_plan);
        teacherTeachPlanTv = findViewById(R.id.teacher_tv_teach_plan);
        teacherTeachPlanTv.setOnClickListener(clickListener);

        teacherLocationRoomTv = findViewById(R.id.teacher_tv_location_room);
        teacherLocationRoomTv.setOnClickListener(clickListener);
        teacherLocationRoomOnlineTv = findViewById(R.id.teacher_tv_location_room_online);
        teacherLocationRoomOnlineTv.setOnClickListener(clickListener);

        teacherNoteTv = findViewById(R.id.teacher_tv_teacher_note);
        teacherNoteTv.setOnClickListener(clickListener);

        // Only one attend view exists. Its visibility is set only in the teacher branch of
        // bindCurriculum.
        attendView = contentView.findViewById(R.id.attend_view);
        attendView.setOnClickListener(clickListener);
    }

    /**
     * Makes one header visible and fills its rows. For a non-null curriculum every row it touches
     * gets its text, drawable and visibility set again, so an earlier bind leaves nothing behind.
     */
    public void bindCurriculum(Curriculum curriculum, boolean isTeacher) {
        // Carries the previous edit URL onto the new object when the new one lacks it. For
        // example, if the bound curriculum has editUrl "u1" and the new one has an empty editUrl,
        // the new object is changed to hold "u1". With nothing bound before, it stays empty.
        if (curriculum != null && StringUtils.isEmpty(curriculum.getEditUrl()) && this.curriculum != null) {
            // 更新课程，更新editurl
            curriculum.setEditUrl(this.curriculum.getEditUrl());
        }
        this.curriculum = curriculum;
        this.isTeacher = isTeacher;
        // Headers are toggled before the null check, so a null curriculum still switches variants
        // but leaves the old row texts in place.
        studentHeader.setVisibility(isTeacher ? View.GONE : View.VISIBLE);
        teacherHeader.setVisibility(isTeacher ? View.VISIBLE : View.GONE);
        if (curriculum == null) {
            return;
        }

        if (isTeacher) {
            teacherCourseTv.setText(curriculum.getCourseName());

            teacherClassTv.setText(curriculum.getClassName());
            // The arrow shows only when classId is empty. The click handler forwards onClassClick
            // only when classId is not empty.
            if (StringUtils.isEmpty(curriculum.getClassId())) {
                teacherClassTv.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_right_arrow, 0);
            } else {
                teacherClassTv.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            }

            teacherTeachPlanTv.setText(curriculum.getTeachPlanName());
            // Same test as the click handler. When PPT and plan id are both empty, the row shows
            // an arrow and a tap calls onTeachPlanPptClick. Otherwise there is no arrow and a tap
            // calls onTeachPlanClick.
            if (StringUtils.isEmpty(curriculum.getTeachPlanPPT())
                    && StringUtils.isEmpty(curriculum.getTeachPlanId())) {
                teacherTeachPlanTv.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_right_arrow, 0);
            } else {
                teacherTeachPlanTv.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            }

            teacherLocationRoomTv.setText(curriculum.getLocation());
            // The online label prefers the onlineLocation text, then falls back to a fixed string
            // when only a URL exists, and is cleared otherwise.
            if (!StringUtils.isEmpty(curriculum.getOnlineLocation())) {
                teacherLocationRoomOnlineTv.setText(curriculum.getOnlineLocation());
            } else if (!StringUtils.isEmpty(curriculum.getOnlineLocationUrl())) {
                teacherLocationRoomOnlineTv.setText(R.string.curriculum_online_teach);
            } else {
                teacherLocationRoomOnlineTv.setText(null);
            }
            // Example: location "Room 3", onlineLocation empty, onlineLocationUrl set. The else
            // branch is taken, the room row shows without an arrow, and the online row shows the
            // fixed string with the classroom icon on its left. With all three empty, only the
            // room row shows, empty but with an arrow.
            if (StringUtils.isEmpty(curriculum.getLocation())
                    && StringUtils.isEmpty(curriculum.getOnlineLocation())
                    && StringUtils.isEmpty(curriculum.getOnlineLocationUrl())) {
                teacherLocationRoomTv.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_right_arrow, 0);
                teacherLocationRoomTv.setVisibility(View.VISIBLE);
                teacherLocationRoomOnlineTv.setVisibility(View.GONE);
            } else {
                teacherLocationRoomTv.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                if (StringUtils.isEmpty(curriculum.getLocation())) {
                    teacherLocationRoomTv.setVisibility(View.GONE);
                } else {
                    teacherLocationRoomTv.setVisibility(View.VISIBLE);
                }
                if (StringUtils.isEmpty(curriculum.getOnlineLocation()) && StringUtils.isEmpty(curriculum.getOnlineLocationUrl())) {
                    teacherLocationRoomOnlineTv.setVisibility(View.GONE);
                    teacherLocationRoomOnlineTv.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                } else {
                    teacherLocationRoomOnlineTv.setVisibility(View.VISIBLE);
                    teacherLocationRoomOnlineTv.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_class_room_logo, 0, 0, 0);
                }
            }
            // With no note id, the row is blanked and gets an arrow, and a tap calls
            // onTeacherNoteAddClick. With an id, it shows the note title and a tap calls
            // onNoteTitleClick.
            if (StringUtils.isEmpty(curriculum.getCourseNoteCid())) {
                teacherNoteTv.setText(null);
                teacherNoteTv.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_right_arrow, 0);
            } else {
                teacherNoteTv.setText(curriculum.getCourseNoteTitle());
                teacherNoteTv.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            }

            // The attend entry is shown only when an attendance URL exists. Its click handler does
            // not check this again.
            if (StringUtils.isNotEmpty(curriculum.getAttendanceUrl())) {
                attendView.setVisibility(View.VISIBLE);
            } else {
                attendView.setVisibility(View.GONE);
            }
        } else {
            // The student branch follows the same location and note rules as the teacher branch,
            // but uses a different fixed online string and the student note callback.
            studentCourseTv.setText(curriculum.getCourseName());

            studentTeacherTv.setText(curriculum.getTeacherName());

            studentTimeTv.setText(curriculum.getWeeks());
            if (StringUtils.isEmpty(curriculum.getWeeks())) {
                studentTimeLayout.setVisibility(View.GONE);
            } else {
                studentTimeLayout.setVisibility(View.VISIBLE);
            }
            // the time row is always hidden in the end
            studentTimeLayout.setVisibility(View.GONE);


            studentLocationRoomTv.setText(curriculum.getLocation());
            if (!StringUtils.isEmpty(curriculum.getOnlineLocation())) {
                studentLocationOnlineTv.setText(curriculum.getOnlineLocation());
            } else if (!StringUtils.isEmpty(curriculum.getOnlineLocationUrl())) {
                studentLocationOnlineTv.setText(R.string.curriculum_online_study);
            } else {
                studentLocationOnlineTv.setText(null);
            }
            // this.curriculum was assigned from the parameter above, so this reads the same object
            // as curriculum.
            if (StringUtils.isEmpty(curriculum.getLocation())
                    && StringUtils.isEmpty(curriculum.getOnlineLocation())
                    && StringUtils.isEmpty(this.curriculum.getOnlineLocationUrl())) {
                studentLocationRoomTv.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_right_arrow, 0);
                studentLocationRoomTv.setVisibility(VISIBLE);
                studentLocationOnlineTv.setVisibility(View.GONE);
            } else {
                studentLocationRoomTv.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                if (StringUtils.isEmpty(curriculum.getLocation())) {
                    studentLocationRoomTv.setVisibility(View.GONE);
                } else {
                    studentLocationRoomTv.setVisibility(View.VISIBLE);
                }
                if (StringUtils.isEmpty(curriculum.getOnlineLocation()) && StringUtils.isEmpty(curriculum.getOnlineLocationUrl())) {
                    studentLocationOnlineTv.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                    studentLocationOnlineTv.setVisibility(View.GONE);
                } else {
                    studentLocationOnlineTv.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_class_room_logo, 0, 0, 0);
                    studentLocationOnlineTv.setVisibility(View.VISIBLE);
                }
            }

            // Decided by course note id, matching the student note tap, which picks
            // onStudentNoteAddClick or onNoteTitleClick on the same test.
            if (StringUtils.isEmpty(curriculum.getCourseNoteCid())) {
                studentStudyNoteTv.setText(null);
                studentStudyNoteTv.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_right_arrow, 0);
            } else {
                studentStudyNoteTv.setText(curriculum.getCourseNoteTitle());
                studentStudyNoteTv.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            }
        }
    }

    public Curriculum getCurriculum() {
        return curriculum;
    }

    /**
     * Affects only the teacher note row. The student note row stays clickable.
     */
    public void setNoteTitleClickable(boolean isEnable) {
        teacherNoteTv.setClickable(isEnable);
    }

    public void setOnOptionListener(CurriculumOptionListener listener) {
        this.optionListener = listener;
    }

    public boolean isTeacher() {
        return isTeacher;
    }

    /**
     * Affects only the teacher plan row, whose tap handling otherwise follows the PPT and plan id
     * test.
     */
    public void setTeachPlanClickable(boolean clickable) {
        teacherTeachPlanTv.setClickable(clickable);
    }

    /**
     * One listener serves every clickable row and branches on view id. An id not matched below
     * does nothing.
     */
    public View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The enter and exit calls bracket the whole handler. No branch returns early, so exit
            // is always reached.
            NBSActionInstrumentation.onClickEventEnter(v, this);
            int viewId = v.getId();
            if (viewId == R.id.teacher_tv_course) {
                if (curriculum != null && !StringUtils.isEmpty(curriculum.getCourseId())) {
                    if (optionListener != null) {
                        optionListener.onCourseClick();
                    }
                }
            } else if (viewId == R.id.teacher_tv_class) {
                if (curriculum != null && !StringUtils.isEmpty(curriculum.getClassId())) {
                    if (optionListener != null) {
                        optionListener.onClassClick();
                    }
                }
            } else if (viewId == R.id.teacher_tv_teach_plan) {
                // Only a null curriculum blocks this row. Otherwise exactly one of the two plan
                // callbacks fires.
                if (curriculum != null) {
                    if (StringUtils.isEmpty(curriculum.getTeachPlanPPT())
                            && StringUtils.isEmpty(curriculum.getTeachPlanId())) {
                        if (optionListener != null) {
                            optionListener.onTeachPlanPptClick();
                        }
                    } else {
                        if (optionListener != null) {
                            optionListener.onTeachPlanClick();
                        }
                    }
                }
            } else if (viewId == R.id.teacher_tv_location_room) {
                // Fires only in the state where the room row carries the arrow, meaning no
                // location of any kind. Once any location is set, tapping the room row does
                // nothing.
                if (curriculum != null
                        && StringUtils.isEmpty(curriculum.getLocation())
                        && StringUtils.isEmpty(curriculum.getOnlineLocation())
                        && StringUtils.isEmpty(curriculum.getOnlineLocationUrl())) {
                    if (optionListener != null) {
                        optionListener.onLocationClick();
                    }
                }
            } else if (viewId == R.id.teacher_tv_location_room_online) {
                // Requires onlineLocation text. A curriculum with only onlineLocationUrl shows the
                // online row, but a teacher tap on it is not forwarded.
                if (curriculum != null && !StringUtils.isEmpty(curriculum.getOnlineLocation())) {
                    if (optionListener != null) {
                        optionListener.onOnlineLocationClick();
                    }
                }
            } else if (viewId == R.id.teacher_tv_teacher_note) {
                if (curriculum != null) {
                    if (StringUtils.isEmpty(curriculum.getCourseNoteCid())) {
                        if (optionListener != null) {
                            optionListener.onTeacherNoteAddClick();
                        }
                    } else {
                        if (optionListener != null) {
                            optionListener.onNoteTitleClick();
                        }
                    }
                }
            } else if (viewId == R.id.student_tv_location_room) {
                if (curriculum != null
                        && StringUtils.isEmpty(curriculum.getLocation())
                        && StringUtils.isEmpty(curriculum.getOnlineLocation())
                        && StringUtils.isEmpty(curriculum.getOnlineLocationUrl())) {
                    if (optionListener != null) {
                        optionListener.onLocationClick();
                    }
                }
            } else if (viewId == R.id.student_tv_location_room_online) {
                // Unlike the teacher row, the student online row forwards any tap while a
                // curriculum is bound.
                if (curriculum != null) {
                    if (optionListener != null) {
                        optionListener.onOnlineLocationClick();
                    }
                }
            } else if (viewId == R.id.student_tv_study_note) {
                if (curriculum != null) {
                    if (StringUtils.isEmpty(curriculum.getCourseNoteCid())) {
                        if (optionListener != null) {
                            optionListener.onStudentNoteAddClick();
                        }
                    } else {
                        if (optionListener != null) {
                            optionListener.onNoteTitleClick();
                        }
                    }
                }
            } else if (viewId == R.id.attend_view) {
                // No curriculum check here, so the tap is forwarded even when nothing is bound.
                if (optionListener != null) {
                    optionListener.onAttendClick();
                }
            }
            NBSActionInstrumentation.onClickEventExit();
        }
    };
}
