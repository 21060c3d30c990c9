// Stand-in for one group of a config-centre command: g the group, r the CDN path of its content,
// v its version, s its flags (1 receipt, 2 encrypted, 4 force update), i its id, oi the ids of the
// cached configs it replaces.
package com.taobao.wswitch.model;

import java.util.List;

public class XcmdGroupEntity {

    private String g;
    private String r;
    private String v;
    private int s;
    private long i;
    private List<Long> oi;

    public String getG() { return g; }
    public void setG(String g) { this.g = g; }
    public String getR() { return r; }
    public void setR(String r) { this.r = r; }
    public String getV() { return v; }
    public void setV(String v) { this.v = v; }
    public int getS() { return s; }
    public void setS(int s) { this.s = s; }
    public long getI() { return i; }
    public void setI(long i) { this.i = i; }
    public List<Long> getOi() { return oi; }
    public void setOi(List<Long> oi) { this.oi = oi; }

    public boolean isOiContainsId(long id) {
        return oi != null && oi.contains(id);
    }
}
