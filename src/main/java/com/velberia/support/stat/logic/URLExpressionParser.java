/*
 * Parses an expression of terms joined by "and" or "or" and grouped with parentheses into a binary
 * tree, building it on a stack. The constructor tokenizes and parses in one step. getRootNode then
 * returns the root only when it is a complete node.
 */
package com.velberia.support.stat.logic;

import java.util.Stack;

import com.velberia.email.mail.attachment.StringUtil;
import com.velberia.mailstat.crashhandler.LogUtil;

/**
 * url解析
 *
 */
public class URLExpressionParser {
	
	/**
	 * GROUP marks an open parenthesis on the stack; NONE marks a leaf whose term is held in value.
	 */
	enum OPERATION{
		AND, OR, GROUP, NONE
	}
	
	public class ExpressionNode {
		private OPERATION operation;
		private String value;
		
		private ExpressionNode left;
		private ExpressionNode right;
		
		public ExpressionNode getLeft() {
			return left;
		}
		public OPERATION getOperation() {
			return operation;
		}
		public ExpressionNode getRight() {
			return right;
		}
		public String getValue() {
			return value;
		}
		public void setLeft(ExpressionNode left) {
			this.left = left;
		}
		public void setOperation(OPERATION operation) {
			this.operation = operation;
		}
		public void setRight(ExpressionNode right) {
			this.right = right;
		}
		public void setValue(String value) {
			this.value = value;
		}
	}
	
	public static class Tokenizer {
		private String input;
		private int position = 0;
		
		public Tokenizer(String input) {
			this.input = input;
		}
		
		/**
		 * Returns the next term, "(", ")", "or" or "and", or an empty string once the input is
		 * used up or is empty.
		 */
		public String nextToken() {
			StringBuffer result = new StringBuffer();
			
			while (!StringUtil.isEmpty(input)) {
				if(position >= input.length()) {
					break;
				}
				if(input.charAt(position) == '(' || input.charAt(position) == ')') {
					if(result.length() == 0) {
						result.append(input.charAt(position));
						position += 1;
					}
					break;
				} else if(position + 2 <input.length() && position > 0 && input.charAt(position) == 'o' && input.charAt(position + 1) == 'r' 
						&& (input.charAt(position - 1) == ' ' || input.charAt(position - 1) == ' ') 
						&& (input.charAt(position + 2) == ' ' || input.charAt(position + 2) == ' ')) {//遍历到“or”
					// A keyword counts only with a space on each side, so at the very start or end
					// it is read as a term. If a term was pending, position stays on the keyword
					// for the next call.
					if(result.length() == 0) {
						position += 2;
						result.append("or");
					}
					break;
				} else if(position + 3 < input.length() && position > 0 && input.charAt(position) == 'a' && input.charAt(position + 1) == 'n' && input.charAt(position + 2) == 'd'
						&& (input.charAt(position - 1) == ' ' || input.charAt(position - 1) == ' ') 
						&& (input.charAt(position + 3) == ' ' || input.charAt(position + 3) == ' ')) {//遍历到“and”
					if(result.length() == 0) {
						position += 3;
						result.append("and");
					}
					break;
				} else if(input.charAt(position) == ' ' || input.charAt(position) == '\t' || input.charAt(position) == '\r' || input.charAt(position) == '\n') {
					//空格、制表、回车、换行
				} else {
					// Whitespace does not end a term, so "a b" yields the single token "ab".
					result.append(input.charAt(position));
				}
				position += 1;
			}
			
			return result.toString();
		}
	}
	
	private ExpressionNode root = null;
	
	private Tokenizer tokenizer;
	
	private Stack stack = new Stack();
	
	public URLExpressionParser(String badUrlList) {
		tokenizer = new Tokenizer(badUrlList);
		parse();
	}
	
	/**
	 * Pops the group's node and the GROUP marker under it. The node then becomes the right child
	 * of an operator waiting below, or is pushed back when nothing or another GROUP lies below.
	 */
	private void closeGroup() {
		ExpressionNode topNode = (ExpressionNode) stack.pop();
		
		stack.pop();//把“（”弹出去
		
		ExpressionNode secondNode = null;
		if(!stack.isEmpty()) {
			secondNode = (ExpressionNode) stack.pop();
		}
		
		if(secondNode == null) {
			stack.push(topNode);
		} else if(secondNode.getOperation() == OPERATION.GROUP) {//由于压栈的时候不是发生在栈顶，所以把原先压进去的和后面逆序的值压回去
			stack.push(secondNode);
			stack.push(topNode);
		} else {//把topNode作为右子节点与之相连，更新后压回
			secondNode.setRight(topNode);
			stack.push(secondNode);
		}
	}
	
	private void openGroup() {
		ExpressionNode node = new ExpressionNode();
		node.setOperation(OPERATION.GROUP);
		
		stack.push(node);
	}
	
	/**
	 * The node on top becomes the new operator's left child, unless it is a GROUP marker, which is
	 * put back underneath the operator.
	 */
	private void pushOperator(OPERATION op) {
		ExpressionNode opNode = new ExpressionNode();
		opNode.setOperation(op);
		
		ExpressionNode top = (ExpressionNode) stack.pop();
		
		if(top.getOperation() != OPERATION.GROUP) {//栈顶为GROUP时说明由于是一个先序值，所以这里不压入，只压操作符
			opNode.setLeft(top);
		} else {
			stack.push(top);
		}
		
		stack.push(opNode);
	}
	
	/**
	 * An operand fills the right child of the operator on top, or is pushed on its own over a
	 * GROUP marker or an empty stack.
	 */
	private void pushOperand(String value) {
		ExpressionNode node = new ExpressionNode();
		node.setOperation(OPERATION.NONE);
		node.setValue(value);
		
		if(stack.isEmpty()) {//栈为空时直接压入
			stack.push(node);
		} else {
			ExpressionNode topNode = (ExpressionNode) stack.pop();
			
			if(topNode.getOperation() == OPERATION.GROUP) {//由于是一个先序值，所以这里不压入，只压自己
				stack.push(topNode);
				stack.push(node);
			} else {//把多个后序的先按序压进去，等到处理到'('时再拼接成自由树
				topNode.setRight(node);
				stack.push(topNode);
			}
		}
	}
	
	/**
	 * Example "(a and b) or c": a goes above GROUP, AND takes a as its left child and b as its
	 * right, ")" drops GROUP, then OR takes the AND node and c.
	 */
	public void parse() {
		
		try {
			while (true) {
				String nextToken = tokenizer.nextToken();
				if(nextToken.isEmpty()) {
					break;
				}
				if(nextToken.equals("(")) {
					openGroup();
				} else if(nextToken.equals(")")) {
					closeGroup();
				} else if(nextToken.equals("or")) {
					pushOperator(OPERATION.OR);
				} else if(nextToken.equals("and")) {
					pushOperator(OPERATION.AND);
				} else {//字符串
					pushOperand(nextToken);
				}
			}
		} catch (Exception e) {
			// Any exception, such as a ")" with no matching "(", stops parsing, and tokens after
			// it are ignored.
			LogUtil.d("url expression format err : " + e.getMessage());
		}
		
		// Root is set only when exactly one node is left, so "(a" (GROUP and a) leaves it null.
		if(!(stack.isEmpty()) && stack.size() == 1) {
			root = (ExpressionNode) (stack.pop());
		}
	}
	
	//提供给外部访问的接口，未规则校验前，不能提供内部变量
	public ExpressionNode getRootNode() {
		// Only the root is checked: AND or OR needs both children, a leaf needs neither, and a
		// GROUP root gives null.
		if(root != null && ((root.getOperation() == OPERATION.AND || root.getOperation() == OPERATION.OR) && root.getLeft() != null && root.getRight() != null
				|| root.getOperation() == OPERATION.NONE && root.getLeft() == null && root.getRight() == null)) {
			return root;
		}
		return null;
	}
}
