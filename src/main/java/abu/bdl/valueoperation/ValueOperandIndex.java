package abu.bdl.valueoperation;

class ValueOperandIndex {

	@Override
	public String toString() {
		return "index=" + index + "," + operand;
	}

	ValueOperandIndex(int index, ValueOperand operand) {
		this.index = index;
		this.operand = operand;
	}

	/**
	 * Lets an operator result replace the operand that this index points to.
	 */
	void attachOperand(ValueOperand operand_new) {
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
