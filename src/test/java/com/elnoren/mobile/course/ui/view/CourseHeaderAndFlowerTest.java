/*
 * Checks CourseCurriculumHeader and the ViewMoocPetal flower. For the header, a Curriculum is
 * bound in teacher or student layout, and a reflective proxy listener records, in order, which row
 * clicks the header passes on. Rebinding keeps an earlier edit URL, and clicks made before any
 * lesson is bound are dropped. The flower test draws three petals into a 100-pixel bitmap and
 * samples pixels at set points.
 */
package com.elnoren.mobile.course.ui.view;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;

import com.elnoren.fanya.flower.ViewMoocPetal;
import com.elnoren.mobile.TestApp;
import com.elnoren.mobile.course.bean.Curriculum;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class CourseHeaderAndFlowerTest {
    @Test
    public void headerShowsTheCourseForTeacherOrStudentAndForwardsOnlyAllowedRowClicks() {
        CourseCurriculumHeader header = new CourseCurriculumHeader(RuntimeEnvironment.getApplication());
        List<String> calls = new ArrayList<>();
        // A dynamic proxy implements every listener method by appending that method's name, so
        // calls shows exactly which callbacks fired and in what order.
        header.setOnOptionListener((CourseCurriculumHeader.CurriculumOptionListener) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class[]{CourseCurriculumHeader.CurriculumOptionListener.class}, (proxy, method, args) -> calls.add(method.getName())));
        // Gson's lenient parsing accepts the unquoted keys and single quotes; the lesson has an
        // empty location but an online URL, an attendance URL and an edit URL.
        Curriculum lesson = new Gson().fromJson("{courseId:'c1',courseName:'高等数学',className:'一班',location:'',"
                + "onlineLocationUrl:'https://meet.example/1',attendanceUrl:'https://att.example/1',editUrl:'https://edit.example/1'}", Curriculum.class);
        // true selects the teacher layout, as the visibility checks that follow confirm.
        header.bindCurriculum(lesson, true);
        assertEquals(View.VISIBLE, header.teacherHeader.getVisibility());
        assertEquals(View.GONE, header.studentHeader.getVisibility());
        assertEquals("高等数学", header.teacherCourseTv.getText().toString());
        // With an empty location and an online URL, the teacher's room row shows the online label
        // and the plain room row is hidden.
        assertEquals("线上授课", header.teacherLocationRoomOnlineTv.getText().toString());
        assertEquals(View.GONE, header.teacherLocationRoomTv.getVisibility());
        assertEquals(View.VISIBLE, header.attendView.getVisibility());
        header.teacherCourseTv.performClick();
        header.teacherClassTv.performClick(); // no class id: not forwarded
        header.teacherLocationRoomOnlineTv.performClick(); // only a URL, no online name: not forwarded
        header.teacherNoteTv.performClick();
        // Of the four taps, only the course and note taps reach the listener.
        assertEquals("[onCourseClick, onTeacherNoteAddClick]", calls.toString());

        // an update without an edit URL keeps the previous one
        Curriculum update = new Gson().fromJson("{courseName:'高等数学',teacherName:'李老师',location:'A101'}", Curriculum.class);
        // false selects the student layout; the bind writes the previous edit URL back into the
        // update object itself, which is why update.getEditUrl() is checked.
        header.bindCurriculum(update, false);
        assertEquals("https://edit.example/1", update.getEditUrl());
        assertEquals("李老师", header.studentTeacherTv.getText().toString());
        assertEquals("A101", header.studentLocationRoomTv.getText().toString());
        // This update has no online URL, so the student's online row is hidden.
        assertEquals(View.GONE, header.studentLocationOnlineTv.getVisibility());
    }

    @Test
    public void tappingTheCourseBeforeALessonIsBoundForwardsNothing() {
        CourseCurriculumHeader header = new CourseCurriculumHeader(RuntimeEnvironment.getApplication());
        List<String> calls = new ArrayList<>();
        header.setOnOptionListener((CourseCurriculumHeader.CurriculumOptionListener) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class[]{CourseCurriculumHeader.CurriculumOptionListener.class}, (proxy, method, args) -> calls.add(method.getName())));
        // Binding null must not throw, and a later course tap must reach no callback.
        header.bindCurriculum(null, true);
        header.teacherCourseTv.performClick();
        assertEquals("[]", calls.toString());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void flowerDrawsFullShrunkAndEmptyPetals() throws Exception {
        ViewMoocPetal flower = new ViewMoocPetal(RuntimeEnvironment.getApplication());
        // Draws at 100 px with petal fractions 1, 0 and 0.5 and types 7, 0 and 9, one per petal in
        // the same order.
        flower.resizePxAndDraw(100, new float[]{1f, 0f, 0.5f}, new int[]{7, 0, 9});
        // Drawing finishes asynchronously, so the test polls until the drawable is set.
        TestApp.waitFor(() -> flower.getDrawable() != null);
        Bitmap bitmap = ((BitmapDrawable) flower.getDrawable()).getBitmap();
        assertEquals(100, bitmap.getWidth());
        // first petal (type 7, whole) above the centre; second (empty) and third (type 9, half size) turned by 120 degrees each
        assertEquals(0xFF4CAF50, bitmap.getPixel(50, 25));
        // Even the empty petal paints a fill at its lower-right position, 120 degrees from the
        // top.
        assertEquals(0xFFCCCCCC, bitmap.getPixel(57, 54));
        assertEquals(0xFFE91E63, bitmap.getPixel(43, 54));
        // The point straight below the centre falls between the two lower petals and stays
        // transparent.
        assertEquals(0, bitmap.getPixel(50, 60));
    }
}
