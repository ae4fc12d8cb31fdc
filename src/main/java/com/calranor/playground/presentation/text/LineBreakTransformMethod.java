/*
 * Swaps each ASCII hyphen for a non-breaking hyphen so that text is not wrapped at hyphens. It
 * does this either on display, as a TextView transformation method, or once on a plain String
 * through transformString.
 */
package com.calranor.playground.presentation.text;

import android.text.method.ReplacementTransformationMethod;

public class LineBreakTransformMethod extends ReplacementTransformationMethod
{
	private static char[] dash;
	private static char[] original;
	private static char[] replacement;
	static {
       dash = new char[] {'-' , 0x2011};        // U+2011 = NON-BREAKING HYPHEN
       original = new char[] { dash[0] };
       replacement = new char[] { dash[1] };
    } 
	
	@Override
	protected char[] getOriginal()
	{
		return LineBreakTransformMethod.original;
	}

	@Override
	protected char[] getReplacement()
	{
		return LineBreakTransformMethod.replacement;
	}
	
	public static String transformString(String src)
	{
		assert(LineBreakTransformMethod.original.length==LineBreakTransformMethod.replacement.length);
		for (int idx=0; idx<LineBreakTransformMethod.original.length; idx++)
			src = src.replaceAll(Character.toString(LineBreakTransformMethod.original[idx]), Character.toString(LineBreakTransformMethod.replacement[idx]));
		return src;
    }
}
