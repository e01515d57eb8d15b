package com.jalrorel.game.free.montezuma2;

public final class R {

   private R() {}


  public static final class drawable {
    public static int ic_background = 2131231162;
    public static int icon = 2131231455;
    public static int anp_bell = 2131230874;
    private drawable() { }
  }

  public static final class mipmap {

    public static int ic_foreground = 2131755008;
    public static int icon = 2131755011;
    private mipmap() { }

  }


  public static final class string {
    public static int app_name = 2132017182;
    public static int app_id = 2132017181;
    public static int gcm_defaultSenderId = 2132017620;
    public static int firebase_database_url = 2132017619;
    public static int google_storage_bucket = 2132017628;
    public static int project_id = 2132017930;
    public static int facebook_app_id = 2132017604;
    public static int google_api_key = 2132017625;
    public static int google_app_id = 2132017626;
    public static int google_crash_reporting_api_key = 2132017627;
    public static int default_web_client_id = 2132017520;

    private string() {
    }
  }

}
