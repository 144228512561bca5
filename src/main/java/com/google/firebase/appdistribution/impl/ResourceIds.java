/*
 * Holds the integer resource ids this module looks up, grouped into nested holder classes by
 * resource kind: drawables, view ids, layouts, mipmaps, strings, styles and XML files. Each
 * holder, and the outer class, has a private constructor, so only the static fields are used. The
 * fields are public static but not final, so Java does not inline them into callers. Every read
 * sees the value currently stored, and any code may reassign it.
 */
package com.google.firebase.appdistribution.impl;

public final class ResourceIds {
  private ResourceIds() {
  }

  public static final class drawable {
    public static int btn_disabled_stroked=2131230882;

    public static int btn_stroked=2131230888;

    public static int btn_stroked_background=2131230889;

    public static int card_background=2131230890;

    public static int ic_baseline_arrow_back_24=2131230971;

    public static int ic_baseline_send_24=2131230987;

    public static int ic_rate_review=2131231090;

    public static int test_adaptive_icon_background=2131231561;

    public static int test_adaptive_icon_foreground=2131231562;

    public static int test_app_icon=2131231563;

    private drawable() {
    }
  }

  /**
   * Because these ids are fields rather than constant expressions, they cannot serve as switch
   * case labels; compare them with if statements instead.
   */
  public static final class id {
    public static int additionalFormText=2131361892;

    public static int backButton=2131361936;

    public static int bottomDivider=2131361966;

    public static int chooseScreenshotButton=2131362035;

    public static int feedbackText=2131362236;

    public static int screenshotCheckBox=2131362784;

    public static int screenshotImageView=2131362785;

    public static int sendButton=2131362829;

    public static int sendFeedbackText=2131362830;

    public static int sendSpinner=2131362831;

    public static int title=2131362968;

    public static int topDivider=2131362990;

    private id() {
    }
  }

  /**
   * Only one layout id is declared here.
   */
  public static final class layout {
    public static int activity_feedback=2131558430;

    private layout() {
    }
  }

  /**
   * test_adaptive_icon here is a mipmap id, distinct from test_app_icon and the two adaptive icon
   * layer ids among the drawables.
   */
  public static final class mipmap {
    public static int test_adaptive_icon=2131755011;

    private mipmap() {
    }
  }

  /**
   * Three fields use the singin_ spelling while one uses signin_; these are separate names, so
   * each reference must use the name exactly as declared.
   */
  public static final class string {
    public static int app_update_notification_channel_description=2131951678;

    public static int app_update_notification_channel_name=2131951679;

    public static int back_button_description=2131951686;

    public static int download_completed=2131951766;

    public static int download_failed=2131951767;

    public static int downloading_app_update=2131951768;

    public static int feedback_launch_failed=2131951787;

    public static int feedback_no_release=2131951788;

    public static int feedback_notification_channel_description=2131951789;

    public static int feedback_notification_channel_name=2131951790;

    public static int feedback_notification_text=2131951791;

    public static int feedback_notification_title=2131951792;

    public static int feedback_text_hint=2131951793;

    public static int feedback_unidentified_release=2131951794;

    public static int install_failed=2131951821;

    public static int no_screenshot=2131952004;

    public static int notifications_group_name=2131952007;

    public static int screenshot=2131952031;

    public static int screenshot_image_description=2131952032;

    public static int send_button_description=2131952040;

    public static int send_feedback=2131952041;

    public static int signin_dialog_title=2131952047;

    public static int singin_dialog_message=2131952049;

    public static int singin_no_button=2131952050;

    public static int singin_yes_button=2131952051;

    public static int unknown_sources_dialog_description=2131952097;

    public static int unknown_sources_dialog_title=2131952098;

    public static int unknown_sources_yes_button=2131952099;

    public static int update_dialog_title=2131952101;

    public static int update_no_button=2131952102;

    public static int update_release_notes=2131952103;

    public static int update_version_available=2131952104;

    public static int update_yes_button=2131952105;

    private string() {
    }
  }

  /**
   * The underscores in FeedbackTheme_Button_Stroked stand for dots in the style's resource name,
   * following Android's R naming.
   */
  public static final class style {
    public static int FeedbackTheme=2132017467;

    public static int FeedbackTheme_Button_Stroked=2132017468;

    private style() {
    }
  }

  /**
   * The single XML resource id, for the provider paths file.
   */
  public static final class xml {
    public static int firebase_app_distribution_provider_paths=2132213767;

    private xml() {
    }
  }
}
