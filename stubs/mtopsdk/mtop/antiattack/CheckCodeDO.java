// Stand-in for the gateway client's anti-attack check code: the code the user entered and the
// path of the check it answers.
package mtopsdk.mtop.antiattack;

import java.io.Serializable;

public class CheckCodeDO implements Serializable {

    public String checkPath;
    public String checkCode;

    public boolean isValid() {
        return checkPath != null && checkPath.length() > 0 && checkCode != null && checkCode.length() > 0;
    }
}
