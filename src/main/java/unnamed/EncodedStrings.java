/*
 * Holds four package-visible arrays of constant strings and has no code of its own. blobSetB and
 * blobSetD contain only Base64 characters, with lengths that are multiples of four, which is the
 * form AesCrypto.decrypt decodes. blobSetA and blobSetC contain characters outside that alphabet,
 * in the same style as the password and salt strings in AesCrypto.
 */
package unnamed;

/**
 * The class is public, but every field is package-private, so only classes in the unnamed package
 * can reach the arrays.
 */
public class EncodedStrings {

    /**
     * final fixes only the array reference, so any class in the package can still overwrite
     * individual elements.
     */
    static final String[] blobSetA = {
            "rEw+8PI/!R'r>OwKtw0fULn/Hz0Uv5ediSLNm3ZVyaZRLYoA9cl@R4w&r[6R562m4C8mes2hRt)fi4",
            "}QiruTuc=[LL@e\"3vh?tQ@QlYieS5e'rVDgNH.7MwWabd15GWm~lkRe0MtIRZDp1",
            "SW81F02[k_DE+wFWkKr6fWQtB/6gCVX63b28AOmY5lXdrV/>;UPQ}7FWo7*2LCid",
            "ICFrdBC~iXWGQQy&bAk>Sd/r@3Jti*DmTLY6Q3q&6m}QiruTuc",
            "6sjkvsmihk67Q4QCu0YS~p,pG5Vb.ppuK110ZYb-VUAe^=qEe6NN7qNoiRRzqToOkwfwMtqQ",
            "P3qz?9`^PCMt}E2qUMixzKOw4v8RzPKbwggwC50RRyrAhfL98`>s~1NZWOeBKm",
            "QuJNSWN0Jv3sYW0idCWOKjifDp}`LYD0t_WGSx%4.q^)ri=S~\"fWB^sY'\"N)P,,R!0Bmf\"+B\"E1nOu!<D:pz<otx1fhU",
            "kGZz5Xr1376;%#)^}vI02|;CwvYZb6EKEXR6JCJyBxnt^W=-J67JjyXX2wWsbv"
    };

    /**
     * Entries are 44, 64 or 88 characters long. As Base64 those lengths are 32, 48 and 64 bytes,
     * each a whole number of 16-byte AES blocks. The third and seventh entries share a long
     * prefix, as do the eleventh and fifteenth.
     */
    static final String[] blobSetB = {
            "97g4YQm8m7BPB3bIPEAU32r0sr1LsveniQ9FA+2X6lo5n91hFewWSu5SIvdZy8IR",
            "fNyQABdqVGZnInJdhZ1pDQiKGolUIgeiw5hH040OlaKoGmCAlxPEVk4ijFWADOOz",
            "1gbLXuttlFEEnLF6y8coMLvcUcu5vriMPCvAfKr7H1QaY96yOtc9oge1skWAf8xB",
            "Oo9KidijJ6jzv5HYxRPLRINd96qgjO6i+OWavN19C16zL2fUk9v9jXemulrcvbFd",
            "+HIvFKKbqAOIUN1f1dRHF4DncXoG/mb91Ra/6KcUHSNM/6zgKOtrYIXhIrU1QqI9ULFMZ/+2g8IQpRKpGQD8Gg==",
            "UF0dPyPW4cxrbs1lkn7YGN4IMgZmfrQjCCM02+4RUNelQ/kiR5ecQ/1cxuPp8DqV",
            "1gbLXuttlFEEnLF6y8coMOeNQCBvLDg8KfZE2t/Z/ozUdF3W96zuNv0tTPSWGW1R",
            "JrREtzS+zfRNTeW8+a+JEVMmhScQl6z2hada+tcxZG8=",
            "LkRDkTlQLOYFYMh+9QV0aS9heTgq0L1DJXdrzS6pT5ofoUOkl3u6uru946UqXU4h",
            "2kD/84vTym/UfoP7s5gRAzYB6JM1yjRZ4nrOpp665kA=",
            "Jz1BjNm3hjrBthOXAjVJNw/R89PJr8f2bnFPZbn4v0bgr4HxY5CEGxSWVPlnJlfe",
            "ZM+HTcGeZl2HiC6sRR4JH+tbtKZrBpV1GAoK0Kr0fR2JKpoj+P4RxfJVc8ROhdwN",
            "sKL6G+Cb+RppMmHcDUEdZqCf42SYR0k0kpsIlZ8wEog7CGymmFAQKBaeErXbqjCX",
            "tk9uSq6QsyC7ldUNJgxkXI7wQilLR0k3TwC7JCV2pkY=",
            "Jz1BjNm3hjrBthOXAjVJNzD/89jYt+FfKFtuApJ0pD/wKqu2sVWt1z5ibhtdYHQH",
            "4VS7x0e2wE3Q5tgGi4E4JA4GrLMiPy3GoVsfjGNwkZ7HKWu7kPaiXtXiijdqEQ1K"
    };

    /**
     * Like blobSetA, these entries use characters such as braces, quotes and backticks that Base64
     * decoding rejects, so they cannot be passed to decrypt as they stand.
     */
    static final String[] blobSetC = {
            "SAvdBqiMND_3[eZ3XzfSUe6v_*wk7[ciVhR8P0Wxnt^W=-J67JjyXXGaqBI2zeJxPwnXksyh",
            "gegJK~NBi}W74KPX6H#&FczSqVgw6dnViq&yK5:]FJdL'Hc7QQzSSOHmSg89WO",
            "yyN1C9|b@a]Hr%]|_ayTf8mnpbUCzL2oe8Qw7d41xAGT~Q3OXZB7QhFR[&PCx;nT9APOt",
            "5JzUA4fAgvLKzK9dtoV]xs&G%3cUhQ8hSqu%TSfD,TDka$IsMLoId5rotUsaBSzGbbKuqBgD",
            "2GSeimhMXu4rU2KozeN5c8SN?yqf0b1s=TY10M3*@}AmHT8]w74MbcaJiu4rU2KozeNBuDgzTjm59FTpYN",
            "fNiqJ^m?LkKX-Z\"szR$aNA6Rwx5TZoJKJAOfi2Absy%$^b,f&[r)@`s2RDUWZF",
            "WMDWwWWaunRmo9lrUD2-G$am^@wpyQpmK3A1PlHcZjmbNL#_L2Y.]*N<GnG0tvAk5bVkHM1i",
            "aFaLfeBRjh6~<dz^aJ82$^y?a93tDgvcd3dD5/$FLY8Y9BhXcr_Jlcg8UuJfMQUi"
    };

    /**
     * These four entries have the same Base64 form as blobSetB. The second and third share a long
     * common prefix.
     */
    static final String[] blobSetD = {
            "/wwuCTXkNteaNogZ/mcu/mlQgXrDqdyfai5BtkdbtXh/N7HvzTTUPSQ4hkR43Vci",
            "OYyYqfe4FcpftV9NrgS9CqgVV9lzXcdsib+r5gnL2qY8P/qtVb6eYDX3GZNfv8vk",
            "OYyYqfe4FcpftV9NrgS9CuGACbkuygWH5xylJiWDIp4=",
            "ITkhNa5ms+QlmdifrWTUyRjbM3xqsj9KGFBiCDfdzcudzOzT99YcI+kyfA96sKL0"
    };

}
