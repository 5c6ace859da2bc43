package com.dordeno.yhzh;

public final class R {
  private R() {}

  public static final class color {
    public static int black = 0x7f050021;

    public static int purple_200 = 0x7f0502d8;

    public static int purple_500 = 0x7f0502d9;

    public static int purple_700 = 0x7f0502da;

    public static int teal_200 = 0x7f0502e7;

    public static int teal_700 = 0x7f0502e8;

    public static int white = 0x7f0502ec;

    private color() {}
  }

  public static final class drawable {
    public static int ic_launcher = 0x7f07008a;

    public static int ic_launcher_round = 0x7f07008b;

    private drawable() {}
  }

  public static final class string {
    public static int app_name = 0x7f0e001c;

    public static int gameUrl = 0x7f0e002d;

    public static int gravityAccessToken = 0x7f0e002e;

    public static int gravityEnable = 0x7f0e002f;

    public static int oceanEnable = 0x7f0e0099;

    public static int productCode = 0x7f0e009f;

    public static int productKey = 0x7f0e00a0;

    private string() {}
  }

  public static final class style {
    public static int Theme_Guangjing = 0x7f0f0228;

    private style() {}
  }

  public static final class xml {
    public static int backup_rules = 0x7f110000;

    public static int data_extraction_rules = 0x7f110001;

    private xml() {}
  }
}
