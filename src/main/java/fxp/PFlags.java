/*
 * Set of PFlag values; toStringData prints a "PFlags:" heading and then each set flag in enum
 * declaration order.
 */
package fxp;

public class PFlags extends Flags<PFlag> {

  private static final long serialVersionUID = 1L;
  
  public String toStringData(String sep) {
    String string = sep + "PFlags:";
    for (PFlag flag : PFlag.values()) {
      if (contains(flag)) {
        string = string + sep + flag;
      }
    }
    return string;
  }
}
