import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class ScrollTextBox {
	private int     mode;	// 0 - scrollable line by line, 1 - page-by-page
	public  boolean hasScrollbar;

	//== Can be modified ==
	public  int     width;
	public  int     height;
	public  int     padding	 = 4;
	public  int     lineGap		 = 2;
	public  int     scrollbarWidth = 4;
	public  int     textWidth;
	public  int     bgColor;
	public  int     font;
	public  int     textColor;
	public  int     scrollTrackColor = 0xff666666;
	public  int     scrollThumbColor = 0xffaaaaaa;

	//== Set by setLines() ==
	private String[]	lines;
	public  int         visibleLines;	// num of lines that fit in the box
	private int         sizeFlags;
	public  int         scrollOffset;	// offset of first displayed line

	//== Should be constant ==
	public  int         anchor = Graphics.TOP; 	// text alignment
	public  int         textOffset = 4;			// text align offset (if needed)

	/**
	 * Creates text box object with settings specified.
	 * 
	 * @param bgColor Background color
	 * @param sizeFlags 'Size' flags. Bits <0-3> means how width will be set, Bits<4-7> - height.
	 */
	public ScrollTextBox(int mode, int width, int height, int font, int textColor, int bgColor, int sizeFlags) {
		this.mode      = mode;
		this.width     = width;
		this.height    = height;
		this.font      = font;
		this.textColor = textColor;
		this.bgColor   = bgColor;
		this.sizeFlags = sizeFlags;
	}
	
	/**
	 * Set text to be displayed.
	 * @param text
	 */
	public final void setText(String text) {
		lines = null;
		Vector v = new Vector();
		int maxWidth = 0;
		textWidth = width - (2 * padding);
		
		// Separate lines
		int pos = 0;
		for(int i = 0, len; i < text.length(); i++) {
			// A '|' ends the line and is not kept in the text.
			if(text.charAt(i) == '|') {
				v.addElement(text.substring(pos, i));
				pos = i + 1;
			} else {
				// Break before character i once the line would be wider than textWidth; i--
				// re-reads that character as the start of the next line.
				if(i > pos && (len = Assets.textWidth(text.substring(pos, i + 1))) > textWidth) {
					v.addElement(text.substring(pos, i));
					pos = i;
					i--;
				}
			}
		}
		
		// The remainder is always added, so empty text still gives one empty line.
		v.addElement(text.substring(pos, text.length()));
		
		lines = new String[v.size()];
		v.copyInto(lines);
		
		setLines(lines);
	}

	/**
	 * Sets lines for text boxes. This method calculates size fitting to the text,
	 * etc. It is called from setText().
	 * 
	 * @see setText()
	 * @param lines
	 */
	private void setLines(String[] lines) {
		int numLines = lines.length;
		this.lines = lines;
		// n lines take n*lineHeight + (n-1)*lineGap, so one gap is added back. E.g. height 100,
		// padding 4, gap 2, lineHeight 14: 94 / 16 = 5 lines.
		visibleLines = (height - (padding*2) + lineGap) / (Assets.lineHeight + lineGap);

		//== Calculate how much lines will fit in the box
		if(visibleLines > numLines) {
			visibleLines = numLines;
		}
		
		if(mode == 0 && visibleLines < numLines) {
			hasScrollbar = true;
		} else {
			hasScrollbar = false;
		}
		
		//== Fit width
		if((sizeFlags & 0x0f) == 1) {
			int maxWidth = 0;
			for(int i = 0, w = 0; i < numLines; i++) {
				if((w = Assets.textWidth(this.lines[i])) > maxWidth) {
					maxWidth = w;
				}
			}
			
			width = padding * 2 + maxWidth;
		}
		
		//== Fit height for visible lines
		if((sizeFlags & 0xf0) == 0x10) {	
			height = padding * 2 + (Assets.lineHeight + lineGap) * visibleLines - lineGap;
		}
	}

	/**
	 * Paints text box at specified position on screen.
	 * @param g screen graphics
	 * @param x coord, top left corner
	 * @param y coord, top left corner
	 */
	public final void paint(Graphics g, int x, int y) {
		// Fill background
		Assets.fillRect(g, x, y, width, height, bgColor);
		int lineHeightGap = Assets.lineHeight + lineGap;
		
		// Draw visible text
		for(int i = scrollOffset; i < scrollOffset + visibleLines && i < lines.length; i++) {
			Assets.drawText(g,
				lines[i],
				font,
				textColor,
				x + padding,
				y + padding + lineHeightGap * (i - scrollOffset),
				textWidth,
				Assets.lineHeight,
				anchor,
				textOffset
			);
		}

		// draw border
		if(mode == 1) {
			Assets.drawFrame(g, x + 1, y + 1, width - 2, height - 2, 2, 0xff666666);
		}
	    
		// draw scrollbar
		if(hasScrollbar) {
			// A scrollbar wider than padding sits flush right; otherwise it is centred in the
			// right padding.
			int barX = (padding <= scrollbarWidth)
	        	? x + width - scrollbarWidth
	        	: x + width - ((padding + scrollbarWidth) >> 1);
		
	    	int trackY = y;
	    	int trackHeight = height;
	    	
	    	// track
	    	Assets.drawFrame(g, barX, trackY, scrollbarWidth, trackHeight, 1, scrollTrackColor);
	    
	    	int barHeight;
	    	
	    	// Thumb height is proportional to the visible share of lines. E.g. track 100, 5 of 20
	    	// lines: 98 * 5 / 20 = 24.
	    	if((barHeight = (trackHeight - 2) * visibleLines / lines.length) < 1) {
	    		barHeight = 1;
	    	}
	    
	    	// The +1 keeps the thumb inside the 1-pixel frame. E.g. (98 - 24) * 15 / 15 + 1 = 75
	    	// at the last offset.
	    	int barY =
	    		(trackHeight - 2 == barHeight)
	    			? 0x0001
	    			: (((trackHeight - 2) - barHeight) * scrollOffset) / (lines.length - visibleLines) + 1;
	    	
	    	int barWidth = scrollbarWidth - 2;
	    	
	    	if(barWidth < 1) {
	    		barWidth = 1;
	    	}
	    
	    	Assets.fillRect(g, barX + 1, trackY + barY, barWidth, barHeight, scrollThumbColor);
		}
	}
	
	/**
	 * Handles key input. Returns true when there is no text or the end of the text is reached.
	 */
	public final boolean handleKeys() {
		if((lines == null) || (lines.length == 0)) {
			return true;
		}
		
		switch(mode) {
			case 1:
				// next page
				if(GameCanvas.isHeld(327712))
				{
					// Past the last page the offset is restored and true signals the end of the
					// text.
					if((scrollOffset += visibleLines) >= lines.length) {
						scrollOffset -= visibleLines;
						return true;
					}
					return false;
				}
				
				return false;
				
			case 0:
				if(GameCanvas.isHeld(4100)) {
					// scroll up
					scrollOffset--;
					
					if(scrollOffset < 0) {
						scrollOffset = 0;
					}
				} else if(GameCanvas.isHeld(8448)) {
					// scroll down
					scrollOffset++;
					
					// Clamped so the last page stays full; true signals the end.
					if(scrollOffset + visibleLines > lines.length) {
						scrollOffset = lines.length - visibleLines;
						return true;
					}
				}
			
				return false;
		}
		
		return false;
	}
}
