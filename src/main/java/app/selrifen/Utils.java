/*
 * Holds fixed base URLs of remote pool sites as public constants. Each ends in a slash, the form
 * Retrofit's baseUrl needs so that relative endpoint paths resolve beneath it. Some use http and
 * some https, and the scheme is kept exactly as written.
 */
package app.selrifen;

public class Utils {


    public static final String ALTMINER_URL="https://www.altminer.net/";

    public static final String ARCPOOL_URL="https://arcpool.com/";

    public static final String BSOD_URL="http://bsod.pw/";

    public static final String BULWARK_URL="https://bulwarkpool.com/";

    public static final String CRYPTOPOOL_URL="https://www.cryptopool.xyz/";

    public static final String JUPITERIX_URL="https://jupiterix.ddns.net/";

    public static final String LPOOL_URL="https://lpool.name/";

    public static final String MINEPOOL_URL="https://mine-pool.ro/";

    public static final String MINERTOPIA_URL="https://pool.minertopia.org/";

    public static final String MPOOL_URL="https://mpool.mooo.com/";

    public static final String POOLOFD32TH_URL="http://yiimp.poolofd32th.club/";

    public static final String RAZORGAMES_URL="http://pool.razorgames.org/";

    public static final String SPEEDMINING_URL="https://speedmining.net/";

    public static final String UNIMINING_URL="https://www.unimining.net/";

    public static final String YIIMP_URL="http://yiimp.eu/";

    public static final String ZPOOL_URL="http://www.zpool.ca/";

}
