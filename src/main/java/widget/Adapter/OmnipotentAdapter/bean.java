/*
 * Declares an empty public class with no fields or methods.
 */
package widget.Adapter.OmnipotentAdapter;

public class bean {
}
