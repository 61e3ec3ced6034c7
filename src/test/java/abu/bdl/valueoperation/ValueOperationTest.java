/*
 * Checks that ValueOperation evaluates infix expressions with precedence, left associativity, ^
 * above * and integer division for integers. + joins strings when an operand is not numeric, while
 * other operators on text throw.
 */
package abu.bdl.valueoperation;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import org.junit.jupiter.api.Test;

public class ValueOperationTest {

	private static Object eval(String expression) throws Exception {
		return new ValueOperation().operate(expression).getValue();
	}

	@Test
	public void evaluatesByPrecedenceAndAssociativity() throws Exception {
		assertEquals(1000, eval("400 * 2 + 200"));
		assertEquals(26, eval("2 * 3 + 4 * 5"));
		assertEquals(5, eval("10 - 2 - 3"));
		// ^ binds tighter: (2^3)*2 = 16, not 2^(3*2) = 64.
		assertEquals(16, eval("2 ^ 3 * 2"));
		assertEquals(2, eval("-3 + 5"));
		assertEquals(3, eval("7 / 2"));
		assertEquals(3.0, eval("1.5 * 2"));
		assertEquals(42, eval("42"));
	}

	@Test
	public void plusJoinsStringsAndOtherOperatorsRejectThem() throws Exception {
		assertEquals("a1", eval("a+1"));
		assertEquals(ValueType.STRING, new ValueOperation().operate("a+b").getType());
		assertThrows(Exception.class, () -> eval("a * 2"));
	}
}
