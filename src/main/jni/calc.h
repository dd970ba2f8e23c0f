/*
 * calc.h - the state and the internal interfaces of the calculator engine libcalc.
 *
 * Files: jni.c (the six entry points, callbacks), keys.c (key decoding, prefixes, dispatch),
 * arith.c (stack, arithmetic, functions, registers), display.c (the LCD text), state.c
 * (reset, save, restore), fin.c (TVM, AMORT, INT, cash flows), date.c (dates, bonds,
 * depreciation), stats.c (statistics), prog.c (program memory and running).
 */
#ifndef CALC_H
#define CALC_H

#define NREGS 20        /* R0-R9 at 0-9, R.0-R.9 at 10-19 */
#define NLINES 99       /* program lines 01-99 */

/* Error numbers shown as "Error n"; E_NONE means success. */
#define E_NONE (-1)
#define E_MATH 0
#define E_STAT 2
#define E_IRR 3
#define E_MEM 4
#define E_TVM 5
#define E_REG 6
#define E_IRRSIGN 7
#define E_DATE 8

/* Indexes of the financial registers in Calc.fin. */
enum { FIN_N, FIN_I, FIN_PV, FIN_PMT, FIN_FV };

/* One program line: the key codes of one merged instruction (e.g. STO + . 1). */
typedef struct {
	unsigned char n;
	unsigned char k[5];
} Instr;

typedef struct {
	/* Stack and registers */
	double x, y, z, t, lastx;
	double reg[NREGS];
	double fin[5];          /* n, i, PV, PMT, FV */
	int nj[NREGS];          /* Nj of the cash flow held in each register */

	/* Modes */
	int alg;                /* 1 ALG, 0 RPN */
	int begin;              /* 1 BEGIN, 0 END */
	int dmy;                /* 1 D.MY, 0 M.DY */
	int compound;           /* C annunciator: compound odd-period interest */
	int fix;                /* decimals, 0-9 */
	int sci;                /* 1 SCI display */
	int swapped;            /* 1 when '.' and ',' trade places */

	/* Set by date_add: weekday 1-7 shown in the 10th position until the next key; 0 none. */
	int show_dow;

	/* Program memory: lines 1..nlines in prog[1..]; pc is the current line (0-99). */
	Instr prog[NLINES + 1];
	int nlines;
	int pc;
	int prgm;               /* program mode */

	/* The key handler's own state (entry, lift, prefixes, ALG pending, ...). */
	int lift;               /* 1 when the next keyed number lifts the stack */
	int error;              /* shown error number, or E_NONE */
	int entering;           /* 1 while a number is keyed; x holds its value */
	char eint[12], efrac[12]; /* keyed integer digits (no leading zeros) and decimals */
	int edot, eex, eexp, eexpneg, eneg; /* point keyed, EEX keyed, exponent, its sign, sign */
	Instr pend;             /* the instruction being keyed (prefix, STO ..., GTO ...) */
	int aop[8], alev;       /* ALG: pending operator key per parenthesis level, open levels */
	int finlast;            /* 1 right after n, i, PV, PMT or FV stored or solved */
	int hold, holdline;     /* shown until the key's release: 1 line holdline, 2 mantissa */
	int run, inprog, next, stop; /* R/S run, executing a program line, next line, stop */
} Calc;

/* Key codes (Input.keylayout). */
enum {
	K_N = 10, K_YX, K_RS, K_I = 14, K_1X, K_SST, K_F, K_PV, K_PCTT, K_RDN, K_G, K_PMT,
	K_DPCT, K_XY, K_STO, K_FV, K_PCT, K_CLX, K_RCL, K_CHS, K_EEX, K_ENTER, K_DOT = 41,
	K_SIGMA = 45, K_DIV, K_MUL, K_SUB, K_ADD, K_RED = 51
};

extern Calc calc;

/* arith.c: helpers for every operation. */
double calc_round(double v);              /* 10 significant digits, overflow and underflow */
double round_shown(const Calc *c, double v); /* v rounded to the decimals of the display */
void calc_push(Calc *c, double v);        /* lift the stack and put v in X */
void calc_put(Calc *c, double v);         /* v into X, lifting the stack when the lift is on */
void calc_drop(Calc *c);                  /* Y->X, Z->Y, T->Z, T kept */
int arith_op2(int key, double y, double x, double *r); /* + − × ÷ y^x, % Δ% %T; error or E_NONE */
int arith_fn(const Calc *c, const Instr *in, double x, double *r); /* one-number functions */

/* keys.c: key decoding and the one executor of instructions, for keys and programs. */
void calc_key(Calc *c, int code, int up); /* one key event */
void calc_exec(Calc *c, const Instr *in);
void calc_endentry(Calc *c);
int key_digit(int key);                   /* 0-9, or -1 for a key that is no digit */

/* display.c */
void calc_lcd(const Calc *c, char *out, int person); /* LCD text, or the display as read */
void calc_lcd_running(const Calc *c, char *out);
int shown_digits(const Calc *c, double v, char *d, int *e); /* decimals shown, -1 for SCI */

/* state.c */
void calc_reset(Calc *c);
int calc_save(const Calc *c, const char *path);   /* 0 on success */
void calc_load(Calc *c, const char *path);        /* the reset state when none or foreign */

/* prog.c */
void prog_store(Calc *c, const Instr *in);  /* program mode: a new line after the current */
void prog_edit(Calc *c, const Instr *in);   /* program mode: P/R, SST, BST, GTO . nn, CLEAR PRGM */
int prog_editing(const Instr *in);          /* 1 for the keys that prog_edit takes */
void prog_run(Calc *c);                     /* R/S */
void prog_sst(Calc *c);
void prog_bst(Calc *c);
int prog_after(const Calc *c, int line);    /* the line after line, 00 after the last */
void prog_pause(Calc *c);                   /* PSE */

/* jni.c: the activity's callbacks while keyPressed runs a program (no-ops otherwise). */
void host_show(const char *lcd);
int host_key(void);                         /* 1 when a key press waited (taken) */
int host_wait(int ms);                      /* sleeps; 1 when a key press came */

/*
 * The financial, date and statistics operations. The key handler ends number entry and copies
 * X to LSTx before calling one, rounds the stack and registers afterwards and enables the stack
 * lift (Σ+ and Σ− disable it). Each returns E_NONE, or an error number and leaves the state
 * as it was.
 */
/* fin.c */
int fin_tvm(Calc *c, int reg);            /* solve for fin[reg]; result also in X */
int fin_amort(Calc *c);
int fin_int(Calc *c);
int fin_cf0(Calc *c);
int fin_cfj(Calc *c);
int fin_nj(Calc *c);
int fin_npv(Calc *c);
int fin_irr(Calc *c);
/* date.c */
int date_add(Calc *c);                    /* DATE */
int date_days(Calc *c);                   /* ΔDYS */
int bond_price(Calc *c);
int bond_ytm(Calc *c);
int depr_sl(Calc *c);
int depr_soyd(Calc *c);
int depr_db(Calc *c);
/* stats.c */
int stat_add(Calc *c, int sign);          /* Σ+ (1) and Σ− (-1); shows n */
int stat_mean(Calc *c);                   /* x̄ */
int stat_sdev(Calc *c);                   /* s */
int stat_wmean(Calc *c);                  /* x̄w */
int stat_yhat(Calc *c);                   /* ŷ,r */
int stat_xhat(Calc *c);                   /* x̂,r */
void stat_clear(Calc *c);                 /* CLEAR Σ */

#endif
