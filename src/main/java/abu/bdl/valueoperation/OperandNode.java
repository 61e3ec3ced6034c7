/*
 * Pairs an operand with its 1-based position in the parsed expression; setOperand replaces the
 * operand while the index stays.
 */
package abu.bdl.valueoperation;

class OperandNode {

	@Override
	public String toString() {
		return "index=" + index + "," + operand;
	}

	OperandNode(int index, ValueOperand operand) {
		this.index = index;
		this.operand = operand;
	}

	void setOperand(ValueOperand operand_new) {
		this.operand = operand_new;
	}

	ValueOperand getOperand() {
		return this.operand;
	}
	
	int getIndex(){
		return this.index;
	}
	// ===================Inner Data
	private int index;
	private ValueOperand operand;
}
