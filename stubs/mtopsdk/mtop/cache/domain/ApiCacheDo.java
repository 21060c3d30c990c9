// Stand-in for the gateway client's cache settings of one API: the block it is kept in.
package mtopsdk.mtop.cache.domain;

public class ApiCacheDo {

    public String blockName;
}
