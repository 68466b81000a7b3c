/*
 * Holds a set of desired-access flags and lists each flag that is set under one heading.
 */
package fxp;

public class ACEMask extends Flags<ACEMaskFlag> {

  private static final long serialVersionUID = 1L;
  
  public String toStringData(String sep) {
    String string = sep + "Desired Access:";
    for (ACEMaskFlag flag : ACEMaskFlag.values()) {
      if (contains(flag)) {
        string = string + sep + flag;
      }
    }
    return string;
  }
}
