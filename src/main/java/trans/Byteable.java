package trans;

/**
 * Byteable
 * 
 * Defines an interface for things that can be represented as a byte[].
 * 
 */

public interface Byteable {

	/**
	 * Returns a byte[] that contains the stored data.
	 * 
	 * @return {byte} a byte[] that is returned here.
	 */
	public byte[] toByteArray();

}
