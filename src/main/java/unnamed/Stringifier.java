/*
 * Declares a class that inherits from BaBridge and adds no members.
 */
package unnamed;

class Stringifier extends BaBridge
{

}
