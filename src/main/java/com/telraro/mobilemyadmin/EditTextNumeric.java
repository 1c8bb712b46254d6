package com.telraro.mobilemyadmin;

import android.content.Context;
import android.text.InputFilter;
import android.text.InputType;
import android.widget.EditText;

/**
 * An EditText for whole numbers. It opens the numeric keyboard; text given with setText stays as
 * given.
 */
public class EditTextNumeric extends EditText
{
	private int min_value = Integer.MIN_VALUE;
	private int max_value = Integer.MAX_VALUE;
	
	public EditTextNumeric( Context context )
	{
		super( context );
		setInputType( InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED );
	}
	
	public void setMaxLength( int length )
	{
		setFilters( new InputFilter[] { new InputFilter.LengthFilter( length ) } );
	}
	
	public void setMinValue( int value )
	{
		min_value = value;
	}
	
	public void setMaxValue( int value )
	{
		max_value = value;
	}
	
	/**
	 * The number in the box, or 0 when it is empty, holds no number, or lies outside the bounds.
	 */
	public int getValue()
	{
		try
		{
			int value = Integer.parseInt( getText().toString().trim() );
			if( value < min_value || value > max_value )
				return 0;
			return value;
		}
		catch( NumberFormatException e )
		{
			return 0;
		}
	}
}
