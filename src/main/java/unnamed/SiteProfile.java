package unnamed;

public class SiteProfile extends FtpSite {
}
