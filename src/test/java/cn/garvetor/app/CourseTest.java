/*
 * Checks the course intro tabs and their foldable lesson rows, the teacher list loaded from
 * MtpServer, and the HTML texts of the center and contact screens. Only the teacher list waits on
 * the looper; the other screens are checked straight after setup.
 */
package cn.garvetor.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;

import cn.garvetor.app.compoment.KechengJieshaoViewpage;
import cn.garvetor.app.compoment.view.XRTextView;
import cn.garvetor.app.ui.ContactUsActivity;
import cn.garvetor.app.ui.KechengjieshaoActivity;
import cn.garvetor.app.ui.TeacherJieshaoActivity;
import cn.garvetor.app.ui.ZhongxinjieshaoActivity;

/** Course intro, teachers, center intro, contact. */
public class CourseTest extends AppTestBase {

	private static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	@Test
	public void courseTabsListTheAssetsAndRowsFoldOpen() {
		KechengjieshaoActivity course = open(KechengjieshaoActivity.class);
		ViewPager pager = (ViewPager) course.findViewById(R.id.pager);
		// The indicator's first child holds one view per tab. Clicking tab 2 moves the pager to
		// page 2.
		ViewGroup tabs = (ViewGroup) ((ViewGroup) course.findViewById(R.id.indicator)).getChildAt(0);
		assertEquals(3, tabs.getChildCount());
		assertEquals("LTP领导力", ((TextView) tabs.getChildAt(1)).getText().toString());
		tabs.getChildAt(2).performClick();
		assertEquals(2, pager.getCurrentItem());

		// The first page's fragment already has its view after setup.
		View page = ((KechengJieshaoViewpage) pager.getAdapter()).getItem(0).getView();
		assertEquals("MTP管理才能发展课程", text(page, R.id.head_label));
		ListView list = (ListView) page.findViewById(R.id.kechengListView);
		// The list has header views, so the rows are read from the wrapped adapter.
		ListAdapter rows = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
		// two units with two lessons each: the bodies stay folded
		assertEquals(6, rows.getCount());
		// Row 1 is a lesson title. Clicking it inserts the lesson body at row 2, so the count goes
		// from 6 to 7.
		View lesson = rows.getView(1, null, list);
		assertEquals("1.1 认识管理工作", ((TextView) lesson).getText().toString());
		lesson.performClick();
		assertEquals(7, rows.getCount());
		assertEquals("1.管理是借助他人把事情做成\n2.管理者既要看结果，也要看人的成长",
				((TextView) rows.getView(2, null, list)).getText().toString());
		// A second click on the title folds the body again. Clicking row 0, a unit header, leaves
		// the count at 6.
		rows.getView(1, null, list).performClick();
		assertEquals(6, rows.getCount());
		rows.getView(0, null, list).performClick();
		assertEquals(6, rows.getCount());
	}

	@Test
	public void teachersShowOneEntryEachWithPicture() throws Exception {
		TeacherJieshaoActivity teachers = open(TeacherJieshaoActivity.class);
		final ViewGroup container = (ViewGroup) teachers.findViewById(R.id.container);
		// The server returns three teachers, and the container is filled when the reply arrives.
		waitFor(() -> container.getChildCount() == 3);
		View first = container.getChildAt(0);
		assertEquals("林老师", text(first, R.id.teacherName));
		assertEquals("管理才能课程讲师", text(first, R.id.teacherJob));
		assertTrue(text(first, R.id.teacherContent).contains("小组演练"));
		assertNotNull(((ImageView) first.findViewById(R.id.head)).getDrawable());
	}

	@Test
	public void centerAndContactShowTheirHtml() {
		XRTextView center = (XRTextView) open(ZhongxinjieshaoActivity.class).findViewById(R.id.zhongxinjieshaoContent);
		assertTrue(center.getText().toString().startsWith("MTP管理培训中心专注于"));
		// The center text is laid out with 10 of extra line spacing.
		assertEquals(10f, center.getLineSpacingExtra(), 0);
		String contact = text(open(ContactUsActivity.class).getWindow().getDecorView(), R.id.zhongxinjieshaoContent);
		assertTrue(contact.contains("电子邮箱：contact@example.com"));
		// The contact text shows the HTML rendered, with no tags left in it.
		assertTrue(!contact.contains("<p>"));
	}
}
