package abu.bdl;

/**
 * 单引号表达式逻辑操作符
 * <p>
 * GT: '>' <br>
 * GE: '>= ' <br>
 * LT: '<' <br>
 * LE: '<=' <br>
 * EQ: '=' <br>
 * NE: '<>' <br>
 * AND: '&&'<br>
 * OR: '||'<br>
 * 
 */
enum ExOperator {
	/**
	 * Greater Than
	 * <p>
	 * >
	 */
	GT,

	/**
	 * Greater Equal
	 * <p>
	 * >=
	 */
	GE,

	/**
	 * Less Than
	 * <p>
	 * <
	 */
	LT,

	/**
	 * Less Equal
	 * <p>
	 * <=
	 */
	LE,

	/**
	 * Equal
	 * <p>
	 * =
	 */
	EQ,

	/**
	 * Not Equal
	 * <p>
	 * <>
	 */
	NE,

	/**
	 * 逻辑与链接符
	 * <p>
	 * &&
	 */
	AND,

	/**
	 * 逻辑或链接符
	 * <p>
	 * ||
	 */
	OR
}
