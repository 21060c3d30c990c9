// Stand-in for the config centre's server command: f the action ("u" update), d the groups it
// names, av/cv the command version's two parts.
package com.taobao.wswitch.model;

import java.util.List;

public class XcmdContent {

    private String f;
    private List<XcmdGroupEntity> d;
    private String av;
    private String cv;

    public String getF() { return f; }
    public void setF(String f) { this.f = f; }
    public List<XcmdGroupEntity> getD() { return d; }
    public void setD(List<XcmdGroupEntity> d) { this.d = d; }
    public String getAv() { return av; }
    public void setAv(String av) { this.av = av; }
    public String getCv() { return cv; }
    public void setCv(String cv) { this.cv = cv; }
}
