/*
 * Describes the arithmetic operators an expression can use and carries them out on ValueOperand
 * values. A symbol is looked up in specIndexes, whose entries point into the specs table for
 * precedence, associativity and arity; "+" and "-" each have a unary and a binary entry. A
 * ValueOperator instance is built for one symbol and arity. It receives its OperandNode inputs
 * through addOperand in left-to-right order, and evaluate then runs the Operation stored in
 * operations under the symbol joined to the arity number. Binary operations return a fresh
 * ValueOperand that takes over the OperandNode links of both inputs, while unary minus changes its
 * input in place.
 */
package abu.bdl.valueoperation;

import java.util.HashMap;
import java.util.Iterator;

/**
 * the system operator specifier.
 * operator | precedence | associativity | dimension
 * 			|    level   |   left/right  |
 * 		+, -	1			L			unary
 * 		^		2			L			binary
 * 		*, /	3			L			binary
 * 		+, -	4			L			binary
 */
public class ValueOperator {
	
	/**
	 * The arity numbers are compared with OperatorSpec.dimension and also serve as suffixes of the
	 * operations keys, so binary "+" is stored as "+2" and unary "+" as "+1".
	 */
	public static int DIMENSION_UNARY = 1; // 单目
	public static int DIMENSION_BINARY = 2; // 双目
	public static int DIMENSION_TERNARY = 4; // 三目
	/**
	 * DIMENSION_NA is given only to the placeholder spec at index 0 of specs.
	 */
	public static int DIMENSION_NA = 0; // 操作目不提供的时候为N/A
	
	public int getPrecedence() {
		return this.precedence;
	}

	public int getAssociativity() {
		return this.associativity;
	}

	public int getDimension() {
		return this.dimension;
	}

	public String getOperator() {
		return this.operator;
	}
	
	/**
	 * Only MATCH_EXACT and MATCH_NONE are visible to the package; a partial match comes back to
	 * callers as the plain value 2.
	 */
	static int MATCH_EXACT = 1;
	static int MATCH_NONE = 0;
	private static int MATCH_PARTIAL = 2;
	
	/**
	 * test how ch matches the known operators: MATCH_EXACT if it equals one,
	 * MATCH_PARTIAL if it is contained in one, else MATCH_NONE
	 * @param ch
	 * @return
	 */
	static int matchKind(String ch) {
		// HashMap iteration order is unspecified, but all current keys are one character long, so
		// a one-character ch can contain-match only its equal key and the order cannot change the
		// result. Example: "*" gives MATCH_EXACT, "**" gives MATCH_NONE, and an empty string gives
		// MATCH_PARTIAL because every key contains "".
		Iterator<String> iter = specIndexes.keySet().iterator();
		while(iter.hasNext()){
			String key = iter.next();
			if(key.equals(ch))
				return MATCH_EXACT;
			else if(key.contains(ch))
				return MATCH_PARTIAL;
		}
		return MATCH_NONE;
	}
	
	/**
	 * test if op is a unary operator, if so, return true, else return false
	 * @param op
	 * @return
	 */
	static boolean isUnary(String op){
		// Unknown symbols return false. For "-" the indexes are {1, 4}, and spec 1 has
		// DIMENSION_UNARY, so the result is true; "*" with {3} gives false.
		int[] indexes = specIndexes.get(op);
		if(indexes==null){
			return false;
		}
		for(int i=0; i<indexes.length; i++){
			OperatorSpec spec = ValueOperator.specs[indexes[i]];
			if(spec==null)
				continue;
			if(spec.dimension==DIMENSION_UNARY)
				return true;
		}
		return false;
	}

	/**
	 * test if op is a binary operator, if so, return true, else return false
	 * @param op
	 * @return
	 */
	static boolean isBinary(String op){
		// "+" and "-" reach spec 4, "*" and "/" reach spec 3, and "^" reaches spec 2, all binary,
		// so each of the five known symbols returns true here.
		int[] indexes = specIndexes.get(op);
		if(indexes==null){
			return false;
		}
		for(int i=0; i<indexes.length; i++){
			OperatorSpec spec = ValueOperator.specs[indexes[i]];
			if(spec==null)
				continue;
			if(spec.dimension==DIMENSION_BINARY){
				return true;
			}
		}
		return false;
	}

	/**
	 * test if op is a ternary operator, if so, return true, else return false
	 * @param op
	 * @return
	 */
	private static boolean isTernary(String op){
		// No entry in specs has DIMENSION_TERNARY, so with the current table this returns false
		// for every symbol.
		int[] indexes = specIndexes.get(op);
		if(indexes==null){
			return false;
		}
		for(int i=0; i<indexes.length; i++){
			OperatorSpec spec = ValueOperator.specs[indexes[i]];
			if(spec==null)
				continue;
			if(spec.dimension==DIMENSION_TERNARY){
				return true;
			}
		}
		return false;
	}

				
	/**
	 * init a ValueOperator
	 * @param op
	 * @param dimension
	 */
	ValueOperator(String op, int dimension){
		// The operator text is stored even when the symbol is unknown; precedence, associativity
		// and dimension then stay at -1.
		this.operator = op;
		int[] indexes = specIndexes.get(op);
		if(indexes==null){
			return;
		}
		else{
			for(int i=0; i<indexes.length; i++){
				OperatorSpec spec = ValueOperator.specs[indexes[i]];
				// The first spec whose arity equals the requested one wins. If none matches, for
				// example "*" asked for as unary, the fields keep -1 and evaluate later fails,
				// because the key "*-1" has no operation.
				if(dimension == spec.dimension){
					this.precedence = spec.precedence;
					this.associativity = spec.associativity;
					this.dimension = spec.dimension;
					return;
				}
			}
		}
	}

	/**
	 * add this operand to the operands list
	 * @param operand
	 */
	final void addOperand(OperandNode operand){
		// Only the first MAX_OPERANDS calls store a node; later ones are dropped without error.
		// Slot order matters because each operation reads slot 0 as the left operand and slot 1 as
		// the right.
		if(this.operandCount<ValueOperator.MAX_OPERANDS){
			this.operands[this.operandCount++] = operand;
		}
	}

	/**
	 * get this operator's operands
	 * @return
	 */
	final private OperandNode[] getOperands(){
		return this.operands;
	}
	
	/**
	 * compute this operator with it's operands
	 * @return
	 */
	final ValueOperand evaluate() throws Exception{
		// The key joins the symbol and the resolved arity, e.g. "-" resolved as unary looks up
		// "-1"; an unresolved operator carries dimension -1 and matches no key.
		Operation op = operations.get(this.operator+this.dimension);
		if(op==null)
			throw new Exception("ValueOperator:operate:系统不支持操作符"+operator);
		// The whole three-slot array is passed, so unfilled slots are null; an operation that
		// reads a null slot reports a missing operand through its catch block.
		return op.apply(operands);
	}

	/**
	 * get the count of this specs
	 * @return
	 */
	static int getSpecCount() {
		// The count includes the placeholder at index 0, so it is 5 for the current table.
		return specs.length;
	}

	/**
	 * get the Associativity of index pass
	 * @param index
	 * @return
	 */
	static int getAssociativityOf(int index) {
		// index must lie between 0 and getSpecCount()-1, otherwise the array access throws.
		OperatorSpec spec = specs[index];
		return spec.associativity;
	}

	/**
	 * -1 in these fields marks an operator whose symbol and arity matched no spec.
	 */
	private int precedence=-1; // operator precedence
	private int associativity = -1; // associativity
	private int dimension = -1;
	private String operator; // the operator represented by its char. +, -, *, /,...
	private static final int MAX_OPERANDS = 3;
	private OperandNode operands[] = new OperandNode[MAX_OPERANDS]; // the direct operands of this operator
	private int operandCount;
	
	/**
	 * Filled once at class load with the keys "+1", "-1", "*2", "/2", "+2", "^2" and "-2".
	 */
	private static HashMap<String, Operation> operations = new HashMap<String, Operation>();
	static{
		operations.put("+"+DIMENSION_UNARY, new Operation(){
			protected final ValueOperand apply(OperandNode[] operandList) throws Exception {
				ValueOperand voLeft;
				// Calling getOperand on a null slot throws NullPointerException, which this catch
				// turns into the missing-operand message.
				try {
					OperandNode operand = operandList[0];
					voLeft = operand.getOperand();
				} catch (Exception e) {
					throw new Exception("单目操作符+没有操作数");
				}
				// Unary plus returns the very operand object rather than a new one, so its type
				// and OperandNode links are unchanged.
				return voLeft;
			}
		});
		operations.put("-"+DIMENSION_UNARY, new Operation(){
			protected final ValueOperand apply(OperandNode[] operandList) throws Exception {
				ValueOperand voLeft;
				try {
					OperandNode operand = operandList[0];
					voLeft = operand.getOperand();
				} catch (Exception e) {
					throw new Exception("单目操作符-没有操作数");
				}
				// Only numeric operands can be negated; a STRING operand raises an exception.
				if(voLeft.getType()==ValueType.DOUBLE){
					double lvalue = (Double)voLeft.getValue();
					// The value is changed on the input operand itself, which is then returned; no
					// new ValueOperand is made and no links move.
					voLeft.setValue(-lvalue);
				}
				else if(voLeft.getType()==ValueType.INT){
					int lvalue = (Integer)voLeft.getValue();
					// Negating Integer.MIN_VALUE yields Integer.MIN_VALUE again under Java int
					// arithmetic.
					voLeft.setValue(-lvalue);
				}
				else
					throw new Exception("单目操作符-类型不符");
				return voLeft;
			}
		});
		operations.put("*"+DIMENSION_BINARY, new Operation(){
			protected final ValueOperand apply(OperandNode[] operandList) throws Exception {
				ValueOperand voLeft, voRight;
				try {
					OperandNode operand = operandList[0];
					voLeft = operand.getOperand();
					operand = operandList[1];
					voRight = operand.getOperand();
				} catch (Exception e) {
					throw new Exception("双目操作符*没有足够操作数");
				}
				// Only INT and DOUBLE are accepted; STRING on either side throws before any cast
				// is tried.
				if(!(voLeft.getType() == ValueType.DOUBLE || voLeft.getType() == ValueType.INT))
					throw new Exception("双目操作符*左操作数类型不合法");
				if(!(voRight.getType() == ValueType.DOUBLE || voRight.getType() == ValueType.INT))
					throw new Exception("双目操作符*右操作数类型不合法");
				ValueOperand newOperand;
				// If either side is DOUBLE the product is DOUBLE, e.g. 2 * 1.5 gives DOUBLE 3.0;
				// only INT times INT stays INT.
				if(voLeft.getType()==ValueType.DOUBLE && voRight.getType()==ValueType.DOUBLE){ // both are double
					double lvalue = (Double)voLeft.getValue();
					double rvalue = (Double)voRight.getValue();
					newOperand = new ValueOperand(ValueType.DOUBLE, lvalue*rvalue);
				}
				else if(voLeft.getType()==ValueType.INT && voRight.getType()==ValueType.DOUBLE){ // int and double
					int lvalue = (Integer)voLeft.getValue();
					double rvalue = (Double)voRight.getValue();
					newOperand = new ValueOperand(ValueType.DOUBLE, lvalue*rvalue);
				}
				else if(voLeft.getType()==ValueType.DOUBLE && voRight.getType()==ValueType.INT){ // double and int
					double lvalue = (Double)voLeft.getValue();
					int rvalue = (Integer)voRight.getValue();
					newOperand = new ValueOperand(ValueType.DOUBLE, lvalue*rvalue);
				}
				else{// both are int
					int lvalue = (Integer)voLeft.getValue();
					int rvalue = (Integer)voRight.getValue();
					// The int product wraps on overflow, e.g. 65536 * 65536 gives 0.
					newOperand = new ValueOperand(ValueType.INT, lvalue*rvalue);
				}
				// The result takes over the OperandNode links of both inputs: each node is
				// re-pointed to newOperand through setOperand, left links first, then right.
				newOperand.inheritOperators(voLeft);
				newOperand.inheritOperators(voRight);
				return newOperand;
			}
		});
		operations.put("/"+DIMENSION_BINARY, new Operation(){
			protected final ValueOperand apply(OperandNode[] operandList) throws Exception{
				ValueOperand voLeft, voRight;
				try {
					OperandNode operand = operandList[0];
					voLeft = operand.getOperand();
					operand = operandList[1];
					voRight = operand.getOperand();
				} catch (Exception e) {
					throw new Exception("双目操作符/没有足够操作数");
				}
				if(!(voLeft.getType() == ValueType.DOUBLE || voLeft.getType() == ValueType.INT))
					throw new Exception("双目操作符/左操作数类型不合法");
				if(!(voRight.getType() == ValueType.DOUBLE || voRight.getType() == ValueType.INT))
					throw new Exception("双目操作符/右操作数类型不合法");
				ValueOperand newOperand;
				if(voLeft.getType()==ValueType.DOUBLE && voRight.getType()==ValueType.DOUBLE){ // both are double
					double lvalue = (Double)voLeft.getValue();
					double rvalue = (Double)voRight.getValue();
					newOperand = new ValueOperand(ValueType.DOUBLE, lvalue/rvalue);
				}
				else if(voLeft.getType()==ValueType.INT && voRight.getType()==ValueType.DOUBLE){ // int and double
					int lvalue = (Integer)voLeft.getValue();
					double rvalue = (Double)voRight.getValue();
					newOperand = new ValueOperand(ValueType.DOUBLE, lvalue/rvalue);
				}
				else if(voLeft.getType()==ValueType.DOUBLE && voRight.getType()==ValueType.INT){ // double and int
					double lvalue = (Double)voLeft.getValue();
					int rvalue = (Integer)voRight.getValue();
					newOperand = new ValueOperand(ValueType.DOUBLE, lvalue/rvalue);
				}
				else{// both are int
					int lvalue = (Integer)voLeft.getValue();
					int rvalue = (Integer)voRight.getValue();
					// INT divided by INT truncates toward zero, so 7 / 2 gives 3 and -7 / 2 gives
					// -3. A zero INT divisor throws ArithmeticException, which is not caught here,
					// while a DOUBLE on either side gives Infinity or NaN instead.
					newOperand = new ValueOperand(ValueType.INT, lvalue/rvalue);
				}
				newOperand.inheritOperators(voLeft);
				newOperand.inheritOperators(voRight);
				return newOperand;
			}
		});
		operations.put("+"+DIMENSION_BINARY, new Operation(){
			protected final ValueOperand apply(OperandNode[] operandList) throws Exception {
				ValueOperand voLeft, voRight;
				try {
					OperandNode operand = operandList[0];
					voLeft = operand.getOperand();
					operand = operandList[1];
					voRight = operand.getOperand();
				} catch (Exception e) {
					throw new Exception("双目操作符+没有足够操作数");
				}
				// Unlike the other binary operations there is no type check; each of the nine
				// pairings of DOUBLE, INT and STRING has its own branch below.
				ValueOperand newOperand = null;
				if(voLeft.getType()==ValueType.DOUBLE && voRight.getType()==ValueType.DOUBLE){ // both are double
					double lvalue = (Double)voLeft.getValue();
					double rvalue = (Double)voRight.getValue();
					newOperand = new ValueOperand(ValueType.DOUBLE, lvalue+rvalue);
				}
				else if(voLeft.getType()==ValueType.INT && voRight.getType()==ValueType.DOUBLE){ // int and double
					int lvalue = (Integer)voLeft.getValue();
					double rvalue = (Double)voRight.getValue();
					newOperand = new ValueOperand(ValueType.DOUBLE, lvalue+rvalue);
				}
				else if(voLeft.getType()==ValueType.DOUBLE && voRight.getType()==ValueType.INT){ // double and int
					double lvalue = (Double)voLeft.getValue();
					int rvalue = (Integer)voRight.getValue();
					newOperand = new ValueOperand(ValueType.DOUBLE, lvalue+rvalue);
				}
				else if(voLeft.getType()==ValueType.INT && voRight.getType()==ValueType.INT){// both are int
					int lvalue = (Integer)voLeft.getValue();
					int rvalue = (Integer)voRight.getValue();
					newOperand = new ValueOperand(ValueType.INT, lvalue+rvalue);
				}			
				else if(voLeft.getType()==ValueType.STRING && voRight.getType()==ValueType.DOUBLE){// string and double
					String lvalue = (String)voLeft.getValue();
					Double rvalue = (Double)voRight.getValue();
					newOperand = new ValueOperand(ValueType.STRING, lvalue+rvalue);
				}
				else if(voLeft.getType()==ValueType.STRING && voRight.getType()==ValueType.INT){// string and int
					String lvalue = (String)voLeft.getValue();
					int rvalue = (Integer)voRight.getValue();
					newOperand = new ValueOperand(ValueType.STRING, lvalue+rvalue);
				}
				else if(voLeft.getType()==ValueType.DOUBLE && voRight.getType()==ValueType.STRING){// double and string
					double lvalue = (Double)voLeft.getValue();
					String rvalue = (String)voRight.getValue();
					newOperand = new ValueOperand(ValueType.STRING, lvalue+rvalue);
				}
				else if(voLeft.getType()==ValueType.INT && voRight.getType()==ValueType.STRING){// int and string
					int lvalue = (Integer)voLeft.getValue();
					String rvalue = (String)voRight.getValue();
					newOperand = new ValueOperand(ValueType.STRING, lvalue+rvalue);
				}
				else if(voLeft.getType()==ValueType.STRING && voRight.getType()==ValueType.STRING){// both are string
					String lvalue = (String)voLeft.getValue();
					String rvalue = (String)voRight.getValue();
					newOperand = new ValueOperand(ValueType.STRING, lvalue+rvalue);
				}
				newOperand.inheritOperators(voLeft);
				newOperand.inheritOperators(voRight);
				return newOperand;			
			}
		});	
		operations.put("^"+DIMENSION_BINARY, new Operation(){
			protected final ValueOperand apply(OperandNode[] operandList) throws Exception{
				ValueOperand voLeft, voRight;
				try {
					OperandNode operand = operandList[0];
					voLeft = operand.getOperand();
					operand = operandList[1];
					voRight = operand.getOperand();
				} catch (Exception e) {
					throw new Exception("双目操作符*没有足够操作数");
				}
				if(!(voLeft.getType() == ValueType.DOUBLE || voLeft.getType() == ValueType.INT))
					throw new Exception("双目操作符*左操作数类型不合法");
				if(!(voRight.getType() == ValueType.DOUBLE || voRight.getType() == ValueType.INT))
					throw new Exception("双目操作符*右操作数类型不合法");
				ValueOperand newOperand;
				// Any DOUBLE side gives a DOUBLE result straight from Math.pow, e.g. 4 ^ 0.5 gives
				// 2.0.
				if(voLeft.getType()==ValueType.DOUBLE && voRight.getType()==ValueType.DOUBLE){ // both are double
					double lvalue = (Double)voLeft.getValue();
					double rvalue = (Double)voRight.getValue();
					newOperand = new ValueOperand(ValueType.DOUBLE, Math.pow(lvalue, rvalue));
				}
				else if(voLeft.getType()==ValueType.INT && voRight.getType()==ValueType.DOUBLE){ // int and double
					int lvalue = (Integer)voLeft.getValue();
					double rvalue = (Double)voRight.getValue();
					newOperand = new ValueOperand(ValueType.DOUBLE, Math.pow(lvalue, rvalue));
				}
				else if(voLeft.getType()==ValueType.DOUBLE && voRight.getType()==ValueType.INT){ // double and int
					double lvalue = (Double)voLeft.getValue();
					int rvalue = (Integer)voRight.getValue();
					newOperand = new ValueOperand(ValueType.DOUBLE, Math.pow(lvalue, rvalue));
				}
				else{// both are int
					int lvalue = (Integer)voLeft.getValue();
					int rvalue = (Integer)voRight.getValue();
					// INT to an INT power goes through Math.pow and is cast back, so 2 ^ 10 gives
					// 1024, but 2 ^ -1 gives 0.5, which truncates to 0. Results beyond the int
					// range clamp to the nearest int bound.
					newOperand = new ValueOperand(ValueType.INT, (int)Math.pow(lvalue, rvalue));
				}
				newOperand.inheritOperators(voLeft);
				newOperand.inheritOperators(voRight);
				return newOperand;
			}
		});
		operations.put("-"+DIMENSION_BINARY, new Operation(){
			protected final ValueOperand apply(OperandNode[] operandList) throws Exception{
				ValueOperand voLeft, voRight;
				try {
					OperandNode operand = operandList[0];
					voLeft = operand.getOperand();
					operand = operandList[1];
					voRight = operand.getOperand();
				} catch (Exception e) {
					throw new Exception("双目操作符-没有足够操作数");
				}
				// Subtraction accepts only numeric sides, the same check multiplication makes.
				if(!(voLeft.getType() == ValueType.DOUBLE || voLeft.getType() == ValueType.INT))
					throw new Exception("双目操作符-左操作数类型不合法");
				if(!(voRight.getType() == ValueType.DOUBLE || voRight.getType() == ValueType.INT))
					throw new Exception("双目操作符-右操作数类型不合法");
				ValueOperand newOperand;
				if(voLeft.getType()==ValueType.DOUBLE && voRight.getType()==ValueType.DOUBLE){ // both are double
					double lvalue = (Double)voLeft.getValue();
					double rvalue = (Double)voRight.getValue();
					newOperand = new ValueOperand(ValueType.DOUBLE, lvalue-rvalue);
				}
				else if(voLeft.getType()==ValueType.INT && voRight.getType()==ValueType.DOUBLE){ // int and double
					int lvalue = (Integer)voLeft.getValue();
					double rvalue = (Double)voRight.getValue();
					newOperand = new ValueOperand(ValueType.DOUBLE, lvalue-rvalue);
				}
				else if(voLeft.getType()==ValueType.DOUBLE && voRight.getType()==ValueType.INT){ // double and int
					double lvalue = (Double)voLeft.getValue();
					int rvalue = (Integer)voRight.getValue();
					newOperand = new ValueOperand(ValueType.DOUBLE, lvalue-rvalue);
				}
				else{// both are int
					int lvalue = (Integer)voLeft.getValue();
					int rvalue = (Integer)voRight.getValue();
					// INT minus INT wraps on overflow like the other int branches.
					newOperand = new ValueOperand(ValueType.INT, lvalue-rvalue);
				}
				newOperand.inheritOperators(voLeft);
				newOperand.inheritOperators(voRight);
				return newOperand;
			}
		});

	}
	
	// the abstract of operation behavior for different operations
	abstract static class Operation {
		/**
		 * apply the operation on operandList
		 * @param operandList
		 * @return
		 */
		protected abstract ValueOperand apply(OperandNode[] operandList) throws Exception;
	}
	
	/**
	 * Levels as stored in specs: unary signs 1, "^" 2, "*" and "/" 3, binary "+" and "-" 4.
	 */
	public static int PRECEDENCE_LEVEL1 = 1;
	public static int PRECEDENCE_LEVEL2 = 2;
	public static int PRECEDENCE_LEVEL3 = 3;
	public static int PRECEDENCE_LEVEL4 = 4;
	/**
	 * ASSOCIATIVITY_RIGHT is given to no spec in the table, so every spec reports
	 * ASSOCIATIVITY_LEFT.
	 */
	public static int ASSOCIATIVITY_LEFT = 1;
	public static int ASSOCIATIVITY_RIGHT = 2;
	/**
	 * Maps each symbol to the indexes of its specs. A symbol with several arities lists all of
	 * them, and the constructor takes the first one whose arity matches.
	 */
	private static HashMap<String, int[]> specIndexes = new HashMap<String, int[]>();
	static{
		specIndexes.put("*", new int[]{3});
		specIndexes.put("/", new int[]{3});
		// "+" and "-" share specs 1 and 4, so both signs get identical precedence and
		// associativity in each arity.
		specIndexes.put("+", new int[]{1, 4});
		specIndexes.put("-", new int[]{1, 4});
		specIndexes.put("^", new int[]{2});
	}
	
	/**
	 * the operator specifier
	 */
	static final class OperatorSpec {
		private int precedence;
		private int associativity; // left associative or right associative
		private int dimension;
		public OperatorSpec(int precedence, int associativity, int dimension){
			this.precedence = precedence;
			this.associativity = associativity;
			this.dimension = dimension;
		}
	};

	/**
	 *  the system operator specs. 
	 *  The operators are enumerated here and their properties are specified here
	 */
	private static OperatorSpec[] specs;
	static{
		// Index 0 is a placeholder that no entry in specIndexes points to. Entries 1 to 4 are
		// shared as listed in specIndexes, so changing one here changes every symbol that indexes
		// it.
		specs = new OperatorSpec[]{
				new OperatorSpec( 0, ASSOCIATIVITY_LEFT, DIMENSION_NA ), // 0 此位置空闲，逻辑省略
				new OperatorSpec(PRECEDENCE_LEVEL1, ASSOCIATIVITY_LEFT, DIMENSION_UNARY ),  // 1 +(单目）	
				new OperatorSpec(PRECEDENCE_LEVEL2, ASSOCIATIVITY_LEFT, DIMENSION_BINARY ),  // 2 ^(双目）	
				new OperatorSpec(PRECEDENCE_LEVEL3, ASSOCIATIVITY_LEFT, DIMENSION_BINARY ),  // 3 *(双目）	
				new OperatorSpec(PRECEDENCE_LEVEL4, ASSOCIATIVITY_LEFT, DIMENSION_BINARY )   // 4 +(双目）	
		};
	}
};
