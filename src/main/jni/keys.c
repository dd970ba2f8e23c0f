/*
 * keys.c - key decoding: key codes are built into complete instructions (prefixes, STO/RCL
 * forms, GTO nn), stored as lines in program mode and executed otherwise. calc_exec is the one
 * executor of instructions, for the keyboard and for programs.
 */
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include "calc.h"

Calc calc;

int key_digit(int key)
{
	static const signed char d[] = { 7, 4, 1, 0, 8, 5, 2, -1, 9, 6, 3 };

	return key >= 34 && key <= 44 ? d[key - 34] : -1;
}

/* The index in fin[] of n, i, PV, PMT, FV, or -1. */
static int finreg(int k)
{
	return k == K_N ? FIN_N : k == K_I ? FIN_I : k == K_PV ? FIN_PV : k == K_PMT ? FIN_PMT :
		k == K_FV ? FIN_FV : -1;
}

static int arith(int k)
{
	return k == K_ADD || k == K_SUB || k == K_MUL || k == K_DIV;
}

/* Adds key k to the instruction being keyed; returns 1 when it is complete. */
static int build(Calc *c, int k)
{
	Instr *p = &c->pend;
	int a = p->k[0], n = p->n, d = key_digit(k);

	if (n == 0) {
		p->k[0] = k;
		p->n = 1;
		return !(k == K_F || k == K_G || k == K_STO || k == K_RCL);
	}
	if ((a == K_F || a == K_G) && n == 1) {
		if (k == K_F || k == K_G) {
			p->n = k != a;
			p->k[0] = k;
			return 0;
		}
		p->k[p->n++] = k;
		return !(a == K_G && k == K_RDN);
	}
	if (a == K_G) {                         /* g GTO nn, g GTO . nn */
		if ((k == K_DOT && n == 2) || d >= 0) {
			p->k[p->n++] = k;
			return p->n - (p->k[2] == K_DOT) == 4;
		}
	} else if (d >= 0 || (k == K_DOT && p->k[n - 1] != K_DOT) ||
			(n == 1 && a == K_STO && arith(k))) {
		p->k[p->n++] = k;
		return d >= 0;
	} else if (n == 1 && (finreg(k) >= 0 || (a == K_STO && k == K_EEX))) {
		p->k[p->n++] = k;
		return 1;
	}
	p->n = 0;                               /* not part of it: the key starts anew */
	return build(c, k);
}

static void entry_value(Calc *c)
{
	char b[64];

	snprintf(b, sizeof b, "%s%s.%se%s%d", c->eneg ? "-" : "", c->eint[0] ? c->eint : "0",
		c->efrac, c->eexpneg ? "-" : "", c->eexp);
	c->x = strtod(b, NULL);
}

/* Number entry: a digit 0-9, K_DOT, K_EEX, or K_CHS while keying. */
static void entry_key(Calc *c, int k)
{
	int n, nd;

	if (!c->entering) {
		if (c->lift)
			calc_push(c, 0);
		c->entering = 1;
		c->eint[0] = c->efrac[0] = 0;
		c->edot = c->eex = c->eexp = c->eexpneg = c->eneg = 0;
		if (k == K_EEX)
			strcpy(c->eint, "1");
	}
	n = strlen(c->eint);
	nd = (n ? n : 1) + strlen(c->efrac);
	if (k == K_DOT) {
		c->edot |= !c->eex;
	} else if (k == K_EEX) {
		c->eex = 1;
	} else if (k == K_CHS) {
		if (c->eex)
			c->eexpneg ^= 1;
		else
			c->eneg ^= 1;
	} else if (c->eex) {
		c->eexp = c->eexp % 10 * 10 + k;
	} else if (c->edot) {
		if (nd < 10)
			sprintf(c->efrac + strlen(c->efrac), "%d", k);
	} else if (n == 0 || nd < 10) {
		if (n || k)
			sprintf(c->eint + n, "%d", k);
	}
	entry_value(c);
}

void calc_endentry(Calc *c)
{
	if (c->entering) {
		c->entering = 0;
		c->x = calc_round(c->x);
		c->lift = 1;
	}
}

static void round_all(Calc *c)
{
	int i;

	c->x = calc_round(c->x);
	c->y = calc_round(c->y);
	c->z = calc_round(c->z);
	c->t = calc_round(c->t);
	for (i = 0; i < NREGS; i++)
		c->reg[i] = calc_round(c->reg[i]);
	for (i = 0; i < 5; i++)
		c->fin[i] = calc_round(c->fin[i]);
}

/* After a finance, date or statistics function returned e: rounds and sets the lift on success. */
static int done(Calc *c, int e, int lift)
{
	if (e == E_NONE) {
		round_all(c);
		c->lift = lift;
	}
	return e;
}

/* Calls a finance, date or statistics function the way calc.h describes. */
static int ext(Calc *c, int (*fn)(Calc *))
{
	c->lastx = c->x;
	return done(c, fn(c), 1);
}

static int sigma(Calc *c, int sign)
{
	c->lastx = c->x;
	return done(c, stat_add(c, sign), 0);
}

static int unary(Calc *c, const Instr *in)
{
	double r;
	int e = arith_fn(c, in, c->x, &r);

	if (e == E_NONE) {
		c->lastx = c->x;
		c->x = r;
		c->lift = 1;
	}
	return e;
}

/* Two-number operation k: drop (+ − × ÷ y^x) or keep y (% Δ% %T). */
static int binary(Calc *c, int k, int drop)
{
	double r;
	int e = arith_op2(k, c->y, c->x, &r);

	if (e == E_NONE) {
		c->lastx = c->x;
		if (drop)
			calc_drop(c);
		c->x = r;
		c->lift = 1;
	}
	return e;
}

/* ALG: completes the pending operation of the current level. */
static int alg_complete(Calc *c)
{
	int e = E_NONE;

	if (c->aop[c->alev] && (e = binary(c, c->aop[c->alev], 1)) == E_NONE)
		c->aop[c->alev] = 0;
	return e;
}

/* ALG: = completes every level, ) the current one. */
static int alg_close(Calc *c, int all)
{
	int e;

	for (;;) {
		if ((e = alg_complete(c)) != E_NONE)
			return e;
		if (c->alev == 0)
			break;
		c->alev--;
		if (!all)
			break;
	}
	c->lift = 1;
	return E_NONE;
}

static void set_alg(Calc *c, int alg)
{
	c->alg = alg;
	c->alev = 0;
	memset(c->aop, 0, sizeof c->aop);
}

/* In a program, skips the next line when cond is false. */
static void skip(Calc *c, int cond)
{
	if (c->inprog && !cond && c->next)
		c->next = prog_after(c, c->next);
}

static int storecall(Calc *c, const Instr *in)
{
	int k = in->k[in->n - 1], d = key_digit(k), e;
	double *p, v;

	if (k == K_EEX) {
		c->compound ^= 1;
		return E_NONE;
	}
	p = d < 0 ? &c->fin[finreg(k)] : &c->reg[d + (in->k[in->n - 2] == K_DOT ? 10 : 0)];
	if (in->k[0] == K_RCL) {
		calc_put(c, *p);
	} else if (arith(in->k[1])) {
		if ((e = arith_op2(in->k[1], *p, c->x, &v)) != E_NONE)
			return e;
		*p = v;
	} else {
		*p = c->x;
	}
	c->lift = 1;
	return E_NONE;
}

/* n, i, PV, PMT, FV: store x, or solve right after another of them. */
static int tvm(Calc *c, int r, int solve)
{
	int e;

	if (solve) {
		c->lastx = c->x;
		if ((e = done(c, fin_tvm(c, r), 1)) != E_NONE)
			return e;
	} else {
		c->fin[r] = c->x;
	}
	c->lift = 1;
	c->finlast = 1;
	return E_NONE;
}

static int twelve(Calc *c, int r, double v)
{
	c->lastx = c->x;
	c->x = c->fin[r] = calc_round(v);
	c->lift = 1;
	return E_NONE;
}

static int plain(Calc *c, int k, int prev)
{
	double v;
	int e;

	if (finreg(k) >= 0)
		return tvm(c, finreg(k), prev);
	switch (k) {
	case K_CHS: c->x = -c->x; break;
	case K_ENTER:
		if (c->alg)
			return alg_close(c, 1);
		calc_push(c, c->x);
		c->lift = 0;
		break;
	case K_CLX: c->x = 0; c->lift = 0; break;
	case K_RDN:
		v = c->x;
		calc_drop(c);
		c->t = v;
		c->lift = 1;
		break;
	case K_XY:
		v = c->x;
		c->x = c->y;
		c->y = v;
		c->lift = 1;
		break;
	case K_ADD: case K_SUB: case K_MUL: case K_DIV: case K_YX:
		if (!c->alg)
			return binary(c, k, 1);
		if ((e = alg_complete(c)) != E_NONE)
			return e;
		calc_push(c, c->x);
		c->aop[c->alev] = k;
		c->lift = 0;
		break;
	case K_PCT: case K_DPCT: case K_PCTT: return binary(c, k, 0);
	case K_SIGMA: return sigma(c, 1);
	case K_RS:
		if (c->inprog)
			c->stop = 1;
		else
			prog_run(c);
		break;
	case K_SST: prog_sst(c); break;
	default: return unary(c, &(Instr){ 1, { k } });
	}
	return E_NONE;
}

static int fkey(Calc *c, const Instr *in)
{
	int k = in->k[1], d = key_digit(k);

	if (d >= 0) {
		c->fix = d;
		c->sci = 0;
		return E_NONE;
	}
	switch (k) {
	case K_N: return ext(c, fin_amort);
	case K_I: return ext(c, fin_int);
	case K_PV: return ext(c, fin_npv);
	case K_FV: return ext(c, fin_irr);
	case K_YX: return ext(c, bond_price);
	case K_1X: return ext(c, bond_ytm);
	case K_PCTT: return ext(c, depr_sl);
	case K_DPCT: return ext(c, depr_soyd);
	case K_PCT: return ext(c, depr_db);
	case K_PMT: return unary(c, in);
	case K_CHS: set_alg(c, 0); break;
	case K_EEX: set_alg(c, 1); break;
	case K_DOT: c->sci = 1; break;
	case K_RS: c->prgm = 1; c->pc = 0; break;
	case K_SST: stat_clear(c); break;
	case K_RDN: c->pc = 0; break;
	case K_XY: memset(c->fin, 0, sizeof c->fin); break;
	case K_CLX:
		c->x = c->y = c->z = c->t = c->lastx = 0;
		memset(c->reg, 0, sizeof c->reg);
		memset(c->fin, 0, sizeof c->fin);
		memset(c->nj, 0, sizeof c->nj);
		break;
	case K_ENTER: c->hold = 2; break;
	}
	return E_NONE;
}

static int gkey(Calc *c, const Instr *in)
{
	int k = in->k[1], d = key_digit(k), l;

	if (k == K_RDN) {                       /* GTO nn */
		l = key_digit(in->k[in->n - 2]) * 10 + key_digit(in->k[in->n - 1]);
		if (l > c->nlines)
			return E_MEM;
		if (c->inprog)
			c->next = l;
		else
			c->pc = l;
		return E_NONE;
	}
	switch (d) {
	case 0: return ext(c, stat_mean);
	case 1: return ext(c, stat_xhat);
	case 2: return ext(c, stat_yhat);
	case 4: c->dmy = 1; return E_NONE;
	case 5: c->dmy = 0; return E_NONE;
	case 6: return ext(c, stat_wmean);
	case 7: c->begin = 1; return E_NONE;
	case 8: c->begin = 0; return E_NONE;
	}
	switch (k) {
	case K_N: return twelve(c, FIN_N, c->x * 12);
	case K_I: return twelve(c, FIN_I, c->x / 12);
	case K_PV: return ext(c, fin_cf0);
	case K_PMT: return ext(c, fin_cfj);
	case K_FV: return ext(c, fin_nj);
	case K_CHS: return ext(c, date_add);
	case K_EEX: return ext(c, date_days);
	case K_DOT: return ext(c, stat_sdev);
	case K_SIGMA: return sigma(c, -1);
	case K_RS:
		if (c->run)
			prog_pause(c);
		break;
	case K_SST: prog_bst(c); break;
	case K_XY: skip(c, c->x <= c->y); break;
	case K_CLX: skip(c, c->x == 0); break;
	case K_ADD:
		calc_put(c, c->lastx);
		c->lift = 1;
		break;
	case K_STO:
		if (c->alg && c->alev < 7)
			c->aop[++c->alev] = 0;
		break;
	case K_RCL:
		if (c->alg && c->alev > 0)
			return alg_close(c, 0);
		break;
	case K_YX: case K_1X: case K_PCTT: case K_DPCT: case K_PCT: case K_MUL: case 44:
		return unary(c, in);
	}
	return E_NONE;
}

void calc_exec(Calc *c, const Instr *in)
{
	int a = in->k[0], k = in->k[in->n - 1], d = key_digit(k), prev = c->finlast, e;

	c->finlast = 0;
	c->show_dow = 0;
	if (in->n == 1 && (d >= 0 || k == K_DOT || k == K_EEX || (k == K_CHS && c->entering))) {
		entry_key(c, d >= 0 ? d : k);
		return;
	}
	calc_endentry(c);
	if (a == K_STO || a == K_RCL)
		e = storecall(c, in);
	else if (a == K_F)
		e = fkey(c, in);
	else if (a == K_G)
		e = gkey(c, in);
	else
		e = plain(c, k, prev);
	if (e != E_NONE) {
		c->error = e;
		set_alg(c, c->alg);
	}
}

/* 1 when the instruction does something: a prefix with a key that has no such function not. */
static int has_fn(const Instr *in)
{
	static const char f[] = { 10, 11, 12, 14, 15, 16, 18, 19, 20, 22, 23, 24, 26, 27, 28, 30, 31,
		32, 41, 0 };
	int k = in->k[1];

	if (in->n != 2 || key_digit(k) >= 0)
		return 1;
	if (in->k[0] == K_G)
		return k != 42 && k != K_DIV && k != K_SUB && k != K_ENTER;
	return in->k[0] != K_F || strchr(f, k) != NULL;
}

void calc_key(Calc *c, int code, int up)
{
	Instr in;

	if (code == K_RED)
		code = K_G;
	if (up) {
		c->hold = 0;
		return;
	}
	if (code < 10 || code > 49 || code == 13 || code == 33)
		return;
	c->show_dow = 0;
	if (c->error != E_NONE) {
		c->error = E_NONE;
		return;
	}
	if (!build(c, code))
		return;
	in = c->pend;
	c->pend.n = 0;
	if (!has_fn(&in))
		return;
	if (!c->prgm)
		calc_exec(c, &in);
	else if (prog_editing(&in))
		prog_edit(c, &in);
	else
		prog_store(c, &in);
}
