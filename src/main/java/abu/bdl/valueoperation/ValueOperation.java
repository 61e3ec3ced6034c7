package abu.bdl.valueoperation;

/**
 * valueOperation of simple expressions. 1 + 2 * 3 * x
 *
 */
public class ValueOperation {
	
	/**
	 * A new evaluator is made on each call, so no state carries over between expressions.
	 */
	public ValueOperand operate(String valueExpression) throws Exception{
		ExpressionEvaluator evaluator = new ExpressionEvaluator();
		return evaluator.evaluate(valueExpression);
	}
	
	/**
	 * test ExpressionEvaluator
	 * @param args
	 * @throws Exception 
	 */
	public static void main(String[] args) throws Exception {
		ValueOperation von = new ValueOperation();
		// Expected output is 1000, since * binds before binary +.
		System.out.println(von.operate("400 * 2 + 200"));
	}
	
}
