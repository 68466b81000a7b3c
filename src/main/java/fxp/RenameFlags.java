/*
 * Set of RenameFlag values; toStringData prints a "Rename Flags:" heading and each set flag in
 * declaration order.
 */
package fxp;

public class RenameFlags extends Flags<RenameFlag> {

  private static final long serialVersionUID = 1L;
  
  public String toStringData(String sep) {
    String string = sep + "Rename Flags:";
    for (RenameFlag flag : RenameFlag.values()) {
      if (contains(flag)) {
        string = string + sep + flag;
      }
    }
    return string;
  }
}
