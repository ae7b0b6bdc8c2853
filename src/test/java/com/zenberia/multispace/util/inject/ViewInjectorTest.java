/*
 * Checks, under Robolectric, that ViewInjector.injectViews fills an @InjectView field with root's
 * child of that id only while the field is still null, and leaves unannotated fields alone.
 */
package com.zenberia.multispace.util.inject;

import static org.junit.Assert.*;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;
import org.robolectric.RuntimeEnvironment;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ViewInjectorTest {
  static class Holder {
    @InjectView(11) TextView title;
    @InjectView(12) View kept;
    View plain;
  }

  @Test public void fillsOnlyEmptyAnnotatedFields() {
    FrameLayout root = new FrameLayout(RuntimeEnvironment.getApplication());
    TextView title = new TextView(root.getContext());
    title.setId(11);
    View other = new View(root.getContext());
    other.setId(12);
    root.addView(title);
    root.addView(other);
    Holder h = new Holder();
    View before = new View(root.getContext());
    // kept already holds a view although root has a child with id 12, so the second assertion
    // proves that a field already set is not replaced.
    h.kept = before;
    ViewInjector.injectViews(h, root);
    assertSame(title, h.title);
    assertSame(before, h.kept);
    assertNull(h.plain);
  }
}
