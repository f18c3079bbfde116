package ideal.pet.thirdparty.emoji.emoji;

public class EmojiconData
{
	public static final Emojicon[] EMOJICONS =
	{
		Emojicon.fromChars("1\u20E3"), // Number
		Emojicon.fromChars("2\u20E3"), // Number
		Emojicon.fromChars("3\u20E3"), // Number
		Emojicon.fromChars("4\u20E3"), // Number
		Emojicon.fromChars("5\u20E3"), // Number
		Emojicon.fromChars("6\u20E3"), // Number
		Emojicon.fromChars("7\u20E3"), // Number
		Emojicon.fromChars("8\u20E3"), // Number
		Emojicon.fromChars("9\u20E3"), // Number
		Emojicon.fromChars("0\u20E3"), // Number
		Emojicon.fromCodePoint(0x1F51F), // keycap ten
		Emojicon.fromCodePoint(0x1F522), // Number
		Emojicon.fromChars("#\u20E3"),
		Emojicon.fromCodePoint(0x1F523), // Symbol
		Emojicon.fromChar('\u2B06'), // black up-pointing arrow
		Emojicon.fromChar('\u2B07'), // black down-pointing arrow
		Emojicon.fromChar('\u2B05'), // black left-pointing arrow
		Emojicon.fromChar('\u27A1'), // black right-pointing arrow
		Emojicon.fromCodePoint(0x1F520), // Letter
		Emojicon.fromCodePoint(0x1F521), // Letter
		Emojicon.fromCodePoint(0x1F524), // Letter
		Emojicon.fromChar('\u2197'), // north-east pointing arrow
		Emojicon.fromChar('\u2196'), // north-west pointing arrow
		Emojicon.fromChar('\u2198'), // south-east pointing arrow
		Emojicon.fromChar('\u2199'), // south-west pointing arrow
		Emojicon.fromChar('\u2194'), // left right pointing arrow
		Emojicon.fromChar('\u2195'), // up down pointing arrow
		Emojicon.fromCodePoint(0x1F504), // anticlockwise rightwards and leftwards arrows with circle arrows
		Emojicon.fromChar('\u25C0'), // left-pointing triangle
		Emojicon.fromChar('\u25B6'), // right-pointing triangle
		Emojicon.fromCodePoint(0x1F53C), // Button
		Emojicon.fromCodePoint(0x1F53D), // Button
		Emojicon.fromChar('\u21A9'), // Arrow
		Emojicon.fromChar('\u21AA'), // Arrow
		Emojicon.fromChar('\u2139'), // Round symbol for i
		Emojicon.fromChar('\u23EA'), // rewind
		Emojicon.fromChar('\u23E9'), // fast forward
		Emojicon.fromChar('\u23EB'), // double triangle
		Emojicon.fromChar('\u23EC'), // double triangle
		Emojicon.fromChar('\u2935'), // Arrow
		Emojicon.fromChar('\u2934'), // Arrow
		Emojicon.fromCodePoint(0x1F197), // Button squared
		Emojicon.fromCodePoint(0x1F500), // Arrows
		Emojicon.fromCodePoint(0x1F501), // Arrows
		Emojicon.fromCodePoint(0x1F502), // Arrows
		Emojicon.fromCodePoint(0x1F195), // Button squared
		Emojicon.fromCodePoint(0x1F199), // Button squared
		Emojicon.fromCodePoint(0x1F192), // Button squared
		Emojicon.fromCodePoint(0x1F193), // Button squared
		Emojicon.fromCodePoint(0x1F196), // Button squared
		Emojicon.fromCodePoint(0x1F4F6), // [Antenna with bars]
		Emojicon.fromCodePoint(0x1F3A6), // [Cinema]
		Emojicon.fromCodePoint(0x1F201), // Button squared
		Emojicon.fromCodePoint(0x1F22F), // Button squared
		Emojicon.fromCodePoint(0x1F233), // Button squared
		Emojicon.fromCodePoint(0x1F235), // Button squared
		Emojicon.fromCodePoint(0x1F234), // Button squared
		Emojicon.fromCodePoint(0x1F232), // Button squared
		Emojicon.fromCodePoint(0x1F250), // Button circled
		Emojicon.fromCodePoint(0x1F239), // Button squared
		Emojicon.fromCodePoint(0x1F23A), // Button squared
		Emojicon.fromCodePoint(0x1F236), // Button squared
		Emojicon.fromCodePoint(0x1F21A), // Button squared
		Emojicon.fromCodePoint(0x1F6BB), // [Restroom]
		Emojicon.fromCodePoint(0x1F6B9), // [Men's room]
		Emojicon.fromCodePoint(0x1F6BA), // [Women's room]
		Emojicon.fromCodePoint(0x1F6BC), // [Baby symbol]
		Emojicon.fromCodePoint(0x1F6BE), // [Water closet]
		Emojicon.fromCodePoint(0x1F6B0), // [Potable water]
		Emojicon.fromCodePoint(0x1F6AE), // [Rubbish bin]
		Emojicon.fromCodePoint(0x1F17F), // Button
		Emojicon.fromChar('\u267F'), // Wheel chair
		Emojicon.fromCodePoint(0x1F6AD), // [Non smoking]
		Emojicon.fromCodePoint(0x1F237), // Button squared
		Emojicon.fromCodePoint(0x1F238), // Button squared
		Emojicon.fromCodePoint(0x1F202), // Button squared
		Emojicon.fromChar('\u24C2'), // Circled Latin capital letter M
		Emojicon.fromCodePoint(0x1F6C2), // Passport check
		Emojicon.fromCodePoint(0x1F6C4), // [Baggage Claim]
		Emojicon.fromCodePoint(0x1F6C5), // [Left luggage]
		Emojicon.fromCodePoint(0x1F6C3), // Customs
		Emojicon.fromCodePoint(0x1F251), // Button circled
		Emojicon.fromChar('\u3299'), // Circled Ideographic Secret
		Emojicon.fromChar('\u3297'), // Circled Ideographic Congratulation
		Emojicon.fromCodePoint(0x1F191), // Button
		Emojicon.fromCodePoint(0x1F198), // help key
		Emojicon.fromCodePoint(0x1F194), // Button
		Emojicon.fromCodePoint(0x1F6AB), // [Forbidden]
		Emojicon.fromCodePoint(0x1F51E), // no one under eighteen symbol
		Emojicon.fromCodePoint(0x1F4F5), // [No mobile phone]
		Emojicon.fromCodePoint(0x1F6AF), // do not litter symbol
		Emojicon.fromCodePoint(0x1F6B1), // non-potable water symbol
		Emojicon.fromCodePoint(0x1F6B3), // no bicycles
		Emojicon.fromCodePoint(0x1F6B7), // no pedestrians
		Emojicon.fromCodePoint(0x1F6B8), // children crossing
		Emojicon.fromChar('\u26D4'), // [No entry]
		Emojicon.fromChar('\u2733'), // eight-spoked asterisk
		Emojicon.fromChar('\u2747'), // sparkle
		Emojicon.fromChar('\u274E'), // negative squared cross mark
		Emojicon.fromChar('\u2705'), // check mark button
		Emojicon.fromChar('\u2734'), // Eight pointed black star
		Emojicon.fromCodePoint(0x1F49F), // heart decoration
		Emojicon.fromCodePoint(0x1F19A), // [Battle]
		Emojicon.fromCodePoint(0x1F4F3), // vibration mode
		Emojicon.fromCodePoint(0x1F4F4), // mobile phone turned off
		Emojicon.fromCodePoint(0x1F170), // Button A squared
		Emojicon.fromCodePoint(0x1F171), // Button B squared
		Emojicon.fromCodePoint(0x1F18E), // Button square AB
		Emojicon.fromCodePoint(0x1F17E), // Button O squared
		Emojicon.fromCodePoint(0x1F4A0), // diamond shape with a dot inside
		Emojicon.fromChar('\u27BF'), // double curly loop
		Emojicon.fromChar('\u267B'), // recycling symbol
		Emojicon.fromChar('\u2648'), // [Aries]
		Emojicon.fromChar('\u2649'), // [Taurus]
		Emojicon.fromChar('\u264A'), // [Gemini]
		Emojicon.fromChar('\u264B'), // [Cancer]
		Emojicon.fromChar('\u264C'), // [Leo]
		Emojicon.fromChar('\u264D'), // [Virgo]
		Emojicon.fromChar('\u264E'), // [Libra]
		Emojicon.fromChar('\u264F'), // [Scorpio]
		Emojicon.fromChar('\u2650'), // [Sagittarius]
		Emojicon.fromChar('\u2651'), // [Capricorn]
		Emojicon.fromChar('\u2652'), // [Aquarius]
		Emojicon.fromChar('\u2653'), // [Pisces]
		Emojicon.fromChar('\u26CE'), // [Ophiuchus]
		Emojicon.fromCodePoint(0x1F52F), // six pointed star
		Emojicon.fromCodePoint(0x1F3E7), // Automated teller machine
		Emojicon.fromCodePoint(0x1F4B9), // Chart with upwards trend and yen sign
		Emojicon.fromCodePoint(0x1F4B2), // Heavy dollar sign
		Emojicon.fromCodePoint(0x1F4B1), // Currency exchange
		Emojicon.fromChar('\uE24E'),
		Emojicon.fromChar('\uE24F'),
		Emojicon.fromChar('\u2122'), // Trade Mark Sign
		Emojicon.fromChar('\u274C'), // cross mark
		Emojicon.fromChar('\u203C'), // Double exclamation mark
		Emojicon.fromChar('\u2049'), // Exclamation question mark
		Emojicon.fromChar('\u2757'), // exclamation mark
		Emojicon.fromChar('\u2753'), // black question mark ornament
		Emojicon.fromChar('\u2755'), // white exclamation mark ornament
		Emojicon.fromChar('\u2754'), // white question mark ornament
		Emojicon.fromChar('\u2B55'), // heavy large circle
		Emojicon.fromCodePoint(0x1F51D), // top arrow
		Emojicon.fromCodePoint(0x1F51A), // end arrow
		Emojicon.fromCodePoint(0x1F519), // back arrow
		Emojicon.fromCodePoint(0x1F51B), // on! arrow
		Emojicon.fromCodePoint(0x1F51C), // soon arrow
		Emojicon.fromCodePoint(0x1F503), // Clockwise downwards and upwards open circle arrows
		Emojicon.fromCodePoint(0x1F55B), // Clock face twelve o'clock
		Emojicon.fromCodePoint(0x1F567), // Clock face twelve-thirty
		Emojicon.fromCodePoint(0x1F550), // Clock face one o'clock
		Emojicon.fromCodePoint(0x1F55C), // Clock face one-thirty
		Emojicon.fromCodePoint(0x1F551), // Clock face two o'clock
		Emojicon.fromCodePoint(0x1F55D), // Clock face two-thirty
		Emojicon.fromCodePoint(0x1F552), // Clock face three o'clock
		Emojicon.fromCodePoint(0x1F55E), // Clock face three-thirty
		Emojicon.fromCodePoint(0x1F553), // Clock face four o'clock
		Emojicon.fromCodePoint(0x1F55F), // Clock face four-thirty
		Emojicon.fromCodePoint(0x1F554), // Clock face five o'clock
		Emojicon.fromCodePoint(0x1F560), // Clock face five-thirty
		Emojicon.fromCodePoint(0x1F555), // Clock face six o'clock
		Emojicon.fromCodePoint(0x1F556), // Clock face seven o'clock
		Emojicon.fromCodePoint(0x1F557), // Clock face eight o'clock
		Emojicon.fromCodePoint(0x1F558), // Clock face nine o'clock
		Emojicon.fromCodePoint(0x1F559), // Clock face ten o'clock
		Emojicon.fromCodePoint(0x1F55A), // Clock face eleven o'clock
		Emojicon.fromCodePoint(0x1F561), // Clock face six-thirty
		Emojicon.fromCodePoint(0x1F562), // Clock face seven-thirty
		Emojicon.fromCodePoint(0x1F563), // Clock face eight-thirty
		Emojicon.fromCodePoint(0x1F564), // Clock face nine-thirty
		Emojicon.fromCodePoint(0x1F565), // Clock face ten-thirty
		Emojicon.fromCodePoint(0x1F566), // Clock face eleven-thirty
		Emojicon.fromChar('\u2716'), // heavy multiplication x
		Emojicon.fromChar('\u2795'), // heavy plus sign
		Emojicon.fromChar('\u2796'), // heavy minus sign
		Emojicon.fromChar('\u2797'), // heavy division sign
		Emojicon.fromChar('\u2660'), // black spade suit
		Emojicon.fromChar('\u2665'), // heart suit
		Emojicon.fromChar('\u2663'), // black club suit
		Emojicon.fromChar('\u2666'), // diamond suit
		Emojicon.fromCodePoint(0x1F4AE), // white flower
		Emojicon.fromCodePoint(0x1F4AF), // [hundred points symbol]
		Emojicon.fromChar('\u2714'), // heavy check mark
		Emojicon.fromChar('\u2611'), // Ballot box with check
		Emojicon.fromCodePoint(0x1F518), // Radio button
		Emojicon.fromCodePoint(0x1F517), // link symbol
		Emojicon.fromChar('\u27B0'), // curly loop
		Emojicon.fromChar('\u3030'), // wavy dash
		Emojicon.fromChar('\u303D'), // part alternation mark
		Emojicon.fromCodePoint(0x1F531), // trident
		Emojicon.fromChar('\u25FC'), // black medium square
		Emojicon.fromChar('\u25FB'), // white medium square
		Emojicon.fromChar('\u25FE'), // medium small black square
		Emojicon.fromChar('\u25FD'), // medium small white square
		Emojicon.fromChar('\u25AA'), // black small square
		Emojicon.fromChar('\u25AB'), // white small square
		Emojicon.fromCodePoint(0x1F53A), // Up-pointing red triangle
		Emojicon.fromCodePoint(0x1F532), // black square button
		Emojicon.fromCodePoint(0x1F533), // white square button
		Emojicon.fromChar('\u26AB'), // Medium black circle
		Emojicon.fromChar('\u26AA'), // Medium white circle
		Emojicon.fromCodePoint(0x1F534), // large red circle
		Emojicon.fromCodePoint(0x1F535), // large blue circle
		Emojicon.fromCodePoint(0x1F53B), // Down-pointing red triangle
		Emojicon.fromChar('\u2B1C'), // large white square
		Emojicon.fromChar('\u2B1B'), // large black square
		Emojicon.fromCodePoint(0x1F536), // large orange diamond
		Emojicon.fromCodePoint(0x1F537), // large blue diamond
		Emojicon.fromCodePoint(0x1F538), // Small orange diamond
		Emojicon.fromCodePoint(0x1F539) // Small blue diamond
	};

}
