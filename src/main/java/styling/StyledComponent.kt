/*
 * A marker interface with no members.
 */
package styling

interface StyledComponent
