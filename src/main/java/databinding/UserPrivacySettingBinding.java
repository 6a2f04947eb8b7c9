package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.android.email.R;

/**
 * Binding of the user-privacy page's layout (user_privacy_setting): its close button, the two
 * link texts, Next and the bottom menu.
 */
public final class UserPrivacySettingBinding implements ViewBinding {
    @NonNull
    private final FrameLayout rootView;
    @NonNull
    public final ImageView closeButton;
    @NonNull
    public final TextView settingsLinkText;
    @NonNull
    public final TextView policyLinkText;
    @NonNull
    public final Button nextButton;
    @NonNull
    public final LinearLayout bottomMenu;

    private UserPrivacySettingBinding(@NonNull FrameLayout rootView, @NonNull ImageView closeButton,
            @NonNull TextView settingsLinkText, @NonNull TextView policyLinkText,
            @NonNull Button nextButton, @NonNull LinearLayout bottomMenu) {
        this.rootView = rootView;
        this.closeButton = closeButton;
        this.settingsLinkText = settingsLinkText;
        this.policyLinkText = policyLinkText;
        this.nextButton = nextButton;
        this.bottomMenu = bottomMenu;
    }

    @Override
    @NonNull
    public FrameLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static UserPrivacySettingBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.user_privacy_setting, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static UserPrivacySettingBinding bind(@NonNull View rootView) {
        return new UserPrivacySettingBinding((FrameLayout) rootView,
                rootView.findViewById(R.id.close_button), rootView.findViewById(R.id.settings_link_text),
                rootView.findViewById(R.id.policy_link_text), rootView.findViewById(R.id.next),
                rootView.findViewById(R.id.content));
    }
}
