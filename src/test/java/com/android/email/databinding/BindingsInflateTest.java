package com.android.email.databinding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertSame;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.appcompat.view.ContextThemeWrapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.FragmentActivity;
import androidx.viewbinding.ViewBinding;

import java.io.File;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import com.android.email.R;
import com.android.email.ui.ScreenTestSupport;

/** Each binding in the build inflates its layout and finds every view it binds. */
@RunWith(RobolectricTestRunner.class)
public class BindingsInflateTest {
  @After
  public void destroyActivities() {
    ScreenTestSupport.destroyActivities();
  }

  @Test
  public void everyBindingInflatesItsLayout() throws Exception {
    // A fragment activity hosts the inflation, as layouts rooted in a FragmentContainerView need.
    FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).create().get();
    LayoutInflater inflater = LayoutInflater.from(new ContextThemeWrapper(
        host, com.google.android.material.R.style.Theme_MaterialComponents_Light_NoActionBar));
    File dir = new File("target/classes/com/android/email/databinding");
    List<String> failures = new ArrayList<>();
    int inflated = 0;
    for (String file : dir.list()) {
      if (!file.endsWith("Binding.class") && !file.endsWith("BindingImpl.class")) {
        continue;
      }
      Class<?> type = Class.forName("com.android.email.databinding." + file.replace(".class", ""));
      try {
        Object binding = null;
        if (file.endsWith("Impl.class")) {
          // A data binding: its layout, named after it, carries the tags that its Impl reads.
          String layout = type.getSimpleName().replace("BindingImpl", "")
              .replaceAll("([a-z0-9])([A-Z])", "$1_$2").toLowerCase(Locale.ROOT);
          int id = inflater.getContext().getResources()
              .getIdentifier(layout, "layout", inflater.getContext().getPackageName());
          binding = type.getConstructor(DataBindingComponent.class, View.class)
              .newInstance(null, inflater.inflate(id, new FrameLayout(inflater.getContext()), false));
        }
        for (Method m : type.getMethods()) {
          if (!m.getName().equals("inflate") || !Modifier.isStatic(m.getModifiers())) {
            continue;
          }
          FrameLayout parent = new FrameLayout(inflater.getContext());
          if (m.getParameterCount() == 3) {
            binding = m.invoke(null, inflater, parent, false);
          } else if (m.getParameterCount() == 2) {
            binding = m.invoke(null, inflater, parent);
          }
        }
        if (binding != null) {
          assertNotNull(((ViewBinding) binding).getRoot());
          inflated++;
        }
      } catch (Throwable e) {
        Throwable cause = e.getCause() != null ? e.getCause() : e;
        failures.add(type.getSimpleName() + ": " + cause);
      }
    }
    assertEquals(String.join("\n", failures), 0, failures.size());
    assertTrue(inflated > 0);
  }

  @Test
  public void dataBindingUtilReachesTheProgramsMapper() {
    FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).create().get();
    LayoutInflater inflater = LayoutInflater.from(new ContextThemeWrapper(
        host, com.google.android.material.R.style.Theme_MaterialComponents_Light_NoActionBar));
    // androidx.databinding.DataBinderMapperImpl hands the layout on to com.android.email's mapper.
    Object inflated = DataBindingUtil.inflate(inflater, R.layout.signature_toolbar, null, false);
    assertSame(SignatureToolbarBindingImpl.class, inflated.getClass());
    View item = inflater.inflate(R.layout.compose_event_item, null, false);
    assertSame(ComposeEventItemBindingImpl.class, DataBindingUtil.bind(item).getClass());
  }
}
