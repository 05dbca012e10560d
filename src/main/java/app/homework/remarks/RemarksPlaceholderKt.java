/*
 * Empty class; it declares no members or behavior.
 */
package app.homework.remarks;

public class RemarksPlaceholderKt {
}
