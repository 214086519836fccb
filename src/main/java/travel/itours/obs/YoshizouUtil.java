/*
 * Holds the data server's domain, from which shopDataObject builds its api. host.
 */
package travel.itours.obs;

public class YoshizouUtil {
	public static String baseDomain = "sightseeing-two.example";	//データサーバのドメイン
}
