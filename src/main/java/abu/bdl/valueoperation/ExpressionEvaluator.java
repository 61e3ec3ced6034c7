/*
 * Parses an expression string into operands and operators, then evaluates it. parse scans
 * characters and grows a candidate operator until ValueOperator.matchKind reports an exact match
 * or none; text that matches nothing becomes operand characters. Each operator is filed in
 * vOperList by its precedence, and each operand node is attached to the operators on either side
 * of it. evaluate runs parse first, then evaluates the operators slot by slot in ascending index.
 */
package abu.bdl.valueoperation;

import java.util.ArrayList;
import java.util.List;

class ExpressionEvaluator {

	/**
	 * Returns the lone operand when the expression has no operator, and otherwise the value of the
	 * last operator evaluated; on a new evaluator, null or empty input parses nothing and gives
	 * null.
	 */
	ValueOperand evaluate(String valueExpression) throws Exception {
		parse(valueExpression);
		ValueOperand result = null;
		if (singleOperand != null) {
			result = singleOperand;
			return result;
		}
		// Slot 0 is never visited; within a slot, left-associative operators run in insertion
		// order and right-associative ones in reverse, so operators parsed as A, B, C run C, B, A.
		for (int i = 1; i < vOperList.length; i++) {
			if (vOperList[i] != null) {
				ArrayList<ValueOperator> voList = vOperList[i];
				int asso = ValueOperator.getAssociativityOf(i);

				if (asso == ValueOperator.ASSOCIATIVITY_LEFT) {
					for (int j = 0; j < voList.size(); j++) {
						ValueOperator vo = voList.get(j);
						result = vo.evaluate();
					}
				} else if (asso == ValueOperator.ASSOCIATIVITY_RIGHT) {
					for (int j = voList.size() - 1; j >= 0; j--) {
						ValueOperator vo = voList.get(j);
						result = vo.evaluate();
					}
				} else {
					throw new Exception(
							"PartValueOperation:operate:操作符结合性非法" + asso);
				}
			}
		}
		return result;
	}

	List<ValueOperator>[] getOperatorList() {
		return this.vOperList;
	}

	private void parse(String valueExpression) throws Exception {

		if (valueExpression == null || valueExpression.isEmpty()) {
			return;
		}

		// 计数操作数的索引
		int index = 1;

		// 存储候选操作符的变量
		String operator = "";

		// 存储操作数的临时变量
		char[] operand = new char[valueExpression.length()];
		// 操作数长度计数器
		int offset = 0;
		// 临时保存操作符对象的变量
		ValueOperator preVOper = null;
		ValueOperator curVOper = null;

		// 需要更新已检索到操作符的操作数的链表
		ArrayList<ValueOperator> needUpdateVOper = new ArrayList<ValueOperator>();

		// 相邻操作符之前是否还至少有一个操作数的计数器
		int num = 0;

		// 扫描操作表达式的每一个字符
		for (int i = 0; i < valueExpression.length(); i++) {
			char ch = valueExpression.charAt(i);
			operator += ch;

			// 操作符属性判断(操作符, 不是操作符, 候选操作符)
			int flag = ValueOperator.matchKind(operator);
			// An operator found with no operand text gathered since the last one must be unary;
			// otherwise the gathered text is the left operand of a binary operator.
			if (flag == ValueOperator.MATCH_EXACT) {
				num++;
				if (offset == 0) {
					// 检查为一元运算符
					if (!ValueOperator.isUnary(operator)) {
						throw new Exception("PartValueOperation:parse:操作符["
								+ operator + "]不是单目的");
					}

					// 操作符设置
					curVOper = new ValueOperator(operator,
							ValueOperator.DIMENSION_UNARY);

					setOperator(curVOper);

					// 相邻操作符: 前一个操作符尚缺操作数
					if (num > 1) {
						needUpdateVOper.add(preVOper);
					}

				} else {

					// 检查为二元运算符
					if (!ValueOperator.isBinary(operator)) {
						throw new Exception("PartValueOperation:parse:操作符["
								+ operator + "]不是双目的");
					}

					// 操作符设置
					curVOper = new ValueOperator(operator,
							ValueOperator.DIMENSION_BINARY);

					setOperator(curVOper);

					// 操作数设置
					ValueOperand vo = new ValueOperand(new String(operand, 0,
							offset));
					// Operand indexes count up from 1 in text order, and the same node is shared
					// by the previous operator, any queued operators and this one.
					OperandNode voi = new OperandNode(index++, vo);
					vo.addOperator(voi);

					// 在已有操作符对象中的操作数信息的更新
					if (needUpdateVOper.size() > 0) {
						for (int l = 0; l < needUpdateVOper.size(); l++) {
							needUpdateVOper.get(l).addOperand(voi);
						}
						needUpdateVOper.clear();
					}

					if (preVOper != null) {
						preVOper.addOperand(voi);
					}

					curVOper.addOperand(voi);
				}

				offset = 0;
				operator = "";
			} else if (flag == ValueOperator.MATCH_NONE) {
				if (num > 0) {
					num--;
				}
				// A multi-character candidate that stops matching is not an operator, so all of
				// its characters go back into the operand text.
				if (operator.length() > 1) {
					for (int j = 0; j < operator.length(); j++) {
						operand[offset++] = operator.charAt(j);
					}
				} else {
					operand[offset++] = ch;
				}
				operator = "";
			}

			// 保存当前操作符对象
			preVOper = curVOper;
		}

		// 输入操作符之后的最后一个操作数
		if (offset > 0) {
			// 操作数设置
			ValueOperand vo = new ValueOperand(new String(operand, 0, offset));
			// Text after the last operator becomes that operator's right operand; with no operator
			// at all, it is kept as singleOperand.
			OperandNode voi = new OperandNode(index++, vo);
			vo.addOperator(voi);
			// 之前有操作符或单独的操作数
			if (curVOper != null) {
				// 在已有操作符对象中的操作数信息的更新
				if (needUpdateVOper.size() > 0) {
					for (int l = 0; l < needUpdateVOper.size(); l++) {
						needUpdateVOper.get(l).addOperand(voi);
					}
					needUpdateVOper.clear();
				}
				curVOper.addOperand(voi);
			} else {
				singleOperand = vo;
			}
		}
	}

	private void setOperator(ValueOperator valueOperator) {
		// The precedence is used directly as the array slot, so it must stay below
		// getSpecCount().
		int index = valueOperator.getPrecedence();

		if (vOperList[index] == null) {
			vOperList[index] = new ArrayList<ValueOperator>();
		}
		vOperList[index].add(valueOperator);

	}

	/**
	 * Holds one list per precedence value, each created by setOperator the first time that
	 * precedence appears.
	 */
	private ArrayList<ValueOperator>[] vOperList = new ArrayList[ValueOperator
			.getSpecCount()];

	private ValueOperand singleOperand;

}
