/*
 * Operator kinds; KeyValuePair assigns only the six comparisons.
 */
package abu.bdl;

enum Operator {GT, GE, LT, LE, EQ, NE ,AND,OR} ;
