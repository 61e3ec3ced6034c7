/*
 * Reads a line from standard input and reports whether it is a palindrome by comparing characters
 * from both ends toward the middle.
 */
package com.caldabex.base.util;

import java.util.Scanner;

public class Test {
    public static void main(String[] args)
    {
        Scanner in = new Scanner(System.in);
        String msg;
        System.out.print("请输入信息：");
        msg = in.nextLine();
        int i=0,j=msg.length()-1;
        while(i<j){
            if(msg.charAt(i)==msg.charAt(j)){
                i++;
                j--;
            }else{
                break;
            }
        }
        // Meeting or crossing means every pair matched; an empty or one-character line counts as a
        // palindrome.
        if(i>=j){
            System.out.println(msg+"是回文");
        }else{
            System.out.println(msg+"不是回文");
        }
    }
}
