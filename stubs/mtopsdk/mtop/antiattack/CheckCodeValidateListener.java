// Stand-in for the gateway client's hook that takes an entered anti-attack check code.
package mtopsdk.mtop.antiattack;

public interface CheckCodeValidateListener {

    void doValidate(CheckCodeDO checkCode);
}
