/*
 * arith.c - the stack, 10-digit rounding and the arithmetic of the keys.
 */
#include <math.h>
#include <stdio.h>
#include <stdlib.h>
#include "calc.h"

#define BIG 9.999999999e99

double calc_round(double v)
{
	char b[32];

	if (isnan(v))
		return 0;
	if (fabs(v) >= 1e100)
		return v < 0 ? -BIG : BIG;
	snprintf(b, sizeof b, "%.9e", v);
	v = strtod(b, NULL);
	if (fabs(v) >= 1e100)
		return v < 0 ? -BIG : BIG;
	return fabs(v) < 1e-99 ? 0 : v;
}

double round_shown(const Calc *c, double v)
{
	char d[12], b[32];
	int e;

	if (v == 0)
		return 0;
	shown_digits(c, v, d, &e);
	snprintf(b, sizeof b, "%s%c.%se%d", v < 0 ? "-" : "", d[0], d + 1, e);
	return calc_round(strtod(b, NULL));
}

void calc_push(Calc *c, double v)
{
	c->t = c->z;
	c->z = c->y;
	c->y = c->x;
	c->x = v;
}

/* A new value into X: the stack lifts unless the lift is disabled (after ENTER, CLx, Σ+). */
void calc_put(Calc *c, double v)
{
	if (c->lift)
		calc_push(c, v);
	else
		c->x = v;
}

void calc_drop(Calc *c)
{
	c->x = c->y;
	c->y = c->z;
	c->z = c->t;
}

/* The two-number operations of key: + − × ÷ y^x on y and x; % Δ% %T of y and x. */
int arith_op2(int key, double y, double x, double *r)
{
	switch (key) {
	case K_ADD: *r = y + x; break;
	case K_SUB: *r = y - x; break;
	case K_MUL: *r = y * x; break;
	case K_DIV:
		if (x == 0)
			return E_MATH;
		*r = y / x;
		break;
	case K_YX:
		if ((y == 0 && x <= 0) || (y < 0 && x != floor(x)))
			return E_MATH;
		*r = pow(y, x);
		break;
	case K_PCT: *r = y * x / 100; break;
	case K_DPCT:
		if (y == 0)
			return E_MATH;
		*r = 100 * (x - y) / y;
		break;
	case K_PCTT:
		if (y == 0)
			return E_MATH;
		*r = 100 * x / y;
		break;
	default:
		return E_MATH;
	}
	*r = calc_round(*r);
	return E_NONE;
}

/* One-number functions: g √x, e^x, LN, FRAC, INTG, x², n!; 1/x; f RND. */
int arith_fn(const Calc *c, const Instr *in, double x, double *r)
{
	int k = in->k[in->n - 1], g = in->n == 2 && in->k[0] == K_G;
	double f;

	if (in->n == 1 && k == K_1X) {
		if (x == 0)
			return E_MATH;
		*r = 1 / x;
	} else if (in->n == 2 && in->k[0] == K_F && k == K_PMT) {
		*r = round_shown(c, x);
	} else if (g && k == K_YX) {
		if (x < 0)
			return E_MATH;
		*r = sqrt(x);
	} else if (g && k == K_1X) {
		*r = exp(x);
	} else if (g && k == K_PCTT) {
		if (x <= 0)
			return E_MATH;
		*r = log(x);
	} else if (g && k == K_DPCT) {
		*r = x - trunc(x);
	} else if (g && k == K_PCT) {
		*r = trunc(x);
	} else if (g && k == K_MUL) {
		*r = x * x;
	} else if (g && k == 44) {
		if (x < 0 || x != floor(x))
			return E_MATH;
		for (f = 1; x > 1 && f < 1e100; x--)
			f *= x;
		*r = f;
	} else {
		return E_MATH;
	}
	*r = calc_round(*r);
	return E_NONE;
}
