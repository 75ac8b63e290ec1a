package unnamed;

public abstract class FtpSite {
  public static class SiteException extends Exception {}
}
