/*
 * Joins DisplayHost and CommandSetHolder into one type without adding any members.
 */
package unnamed;

public interface Listing extends DisplayHost, CommandSetHolder {
}
