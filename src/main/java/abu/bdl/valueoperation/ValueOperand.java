package abu.bdl.valueoperation;

import java.util.ArrayList;

public class ValueOperand {
	
	/**
	 * get the value of the operand
	 * @return
	 */
	public Object getValue(){
		return this.value;
	}
	
	public void setValue(Object value){
		this.value = value;
	}

	/**
	 * get the type of the operand
	 * @return
	 */
	public ValueType getType() {
		return this.type;
	}

	/**
	 * get a string representation of the operand
	 * @return String
	 */
	public String toString(){
		return String.valueOf(this.value);
	}
	
	/**
	 * initialize an ValueOperand from a String.
	 * A string operand keeps its untrimmed text.
	 * @param s
	 */
	ValueOperand(String s){
		// The type is decided on the trimmed text, so " 12 " becomes INT 12, while text that
		// matches neither pattern keeps its spaces as STRING.
		String trimmed = s.trim();
		// A single dot with optional digits on each side is DOUBLE, so "3.", ".5" and "." all take
		// this branch; "." fails in parseDouble. Digits beyond the int range are DOUBLE too. No
		// sign is accepted, so "-2" stays STRING.
		if(trimmed.matches("\\d*\\.{1}\\d*") || trimmed.matches("\\d+") && Double.parseDouble(trimmed) > Integer.MAX_VALUE){
			this.type = ValueType.DOUBLE;
			this.value = Double.parseDouble(trimmed);
		}
		else if(trimmed.matches("\\d+")){
			this.type = ValueType.INT;
			this.value = Integer.parseInt(trimmed);
		}
		else{
			this.type = ValueType.STRING;
			this.value = s;
		}
	}
	
	/**
	 * initialize an ValueOperand from given type and value.
	 * @param type
	 * @param value
	 */
	ValueOperand(ValueType type , Object value){
		this.type = type;
		this.value = value;
	}
	
	/**
	 * add oper to this ValueOperand's operator list
	 * @param oper
	 */
	final void addOperator(OperandNode oper){
		this.operators.add(oper);
	}
	
	/**
	 * inherit all operators of ValueOperand old
	 * @param old
	 */
	final void inheritOperators(ValueOperand old){
		// Each node is moved, not copied: it is pointed at this operand and remains listed in old
		// as well.
		for(OperandNode operand : old.operators){
			operand.setOperand(this);
			this.operators.add(operand);
		}
	}

	/**
	 * replace all its operators by the operators of old
	 * @param old
	 */
	private void replaceOperators(ValueOperand old){
		// Clears before copying, so the nodes of old become the only ones that refer back here.
		this.operators.clear();
		for(OperandNode operand : old.operators){
			operand.setOperand(this);
			this.operators.add(operand);
		}
	}

	private ValueType type = ValueType.STRING; // 不确定的类型
	private Object value ; // 不确定的值
	
	private ArrayList<OperandNode> operators = new ArrayList<OperandNode>();
}
